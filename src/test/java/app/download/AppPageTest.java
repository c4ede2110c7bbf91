/*
 * Robolectric tests that drive ViewAppActivity, the app page, through its views: reaching it from
 * a top-charts row or a market link, following its read-more, screenshot, similar-apps and
 * category links, the error layout with suggestions and retry, the star and circle rating images
 * with the rating bars, the install area's Update and Open states, and the video link. Each test
 * begins with TestHost.start() and opens a page through open(), which ends the shared element
 * transition by hand and then waits until either the content (rl_bottom) or the error layout
 * (rl_error) is visible. Assertions read view texts, drawable resource ids, and the intents the
 * activity's shadow recorded as started.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.download.deeplink.DeepLinkActivity;
import app.download.ui.activities.AppDescriptionActivity;
import app.download.ui.activities.CategoryAppsActivity;
import app.download.ui.activities.FullSizeScreenshotsActivity;
import app.download.ui.activities.MainActivity;
import app.download.ui.activities.SimilarAppsActivity;
import app.download.ui.activities.ViewAppActivity;
import app.download.ui.views.RoundedView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the app page, its screens and its rules, against the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppPageTest {

    @Before
    public void setUp() {
        // Every test starts from this call; tests then change that setup through TestHost with
        // stopCatalog, catalog and installPackage.
        TestHost.start();
    }

    @Test
    public void appClickedInAListShowsItsPage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView charts = (RecyclerView) main.findViewById(R.id.rv_top_charts);
        // Rows load asynchronously, and each row holds its own nested rv_small_apps list, so the
        // wait covers both the first row and its first app; otherwise getChildAt(0) below would be
        // null.
        TestHost.waitFor(() -> charts.getChildCount() > 0
                && ((RecyclerView) charts.getChildAt(0).findViewById(R.id.rv_small_apps)).getChildCount() > 0);
        View item = ((RecyclerView) charts.getChildAt(0).findViewById(R.id.rv_small_apps)).getChildAt(0);
        String name = text(item, R.id.tv_app_name);
        item.performClick();

        // The click only records the intent on the shadow; open() checks that it targets
        // ViewAppActivity and builds the page from it.
        Activity page = open(shadowOf(main).getNextStartedActivity());
        assertEquals(name, text(page, R.id.tv_app_name));
        assertTrue(text(page, R.id.tv_downloads).endsWith("downloads"));
        // A non-empty screenshots adapter shows that the app's details were loaded, not only that
        // the page was opened.
        assertTrue(((RecyclerView) page.findViewById(R.id.rv_screenshots)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void marketLinkOpensThePage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tunebox.tuner"));
        ResolveInfo handler = TestHost.app().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);

        Activity dispatcher = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // DeepLinkActivity only dispatches: the page is the activity it starts next, which open()
        // requires to be ViewAppActivity.
        Activity page = open(shadowOf(dispatcher).getNextStartedActivity());
        assertEquals("Tunebox Guitar Tuner", text(page, R.id.tv_app_name));
        assertEquals("Tunebox", text(page, R.id.tv_dev_name_top));
        // The average is shown as 4.8, while the stars for this same app round to 5 in the rating
        // test.
        assertEquals("4.8", text(page, R.id.tv_reviews_avg));
    }

    @Test
    public void readMoreScreenshotsSimilarAndCategoryOpenTheirScreens() {
        Activity page = open(pageIntent("com.pocketstudio.notes"));

        page.findViewById(R.id.tv_read_more).performClick();
        // Robolectric does not start activities on its own, so each linked screen is built from
        // the intent the page recorded.
        Activity description = Robolectric.buildActivity(AppDescriptionActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(text(description, R.id.tv_app_description).startsWith("Pocket Notes by Pocket Studio."));
        assertEquals("Version 2.3.1: faster start and bug fixes.", text(description, R.id.tv_app_whats_new));
        assertEquals("Notes and checklists that sync across your devices.",
                text(description, R.id.tv_app_short_description));

        RecyclerView screenshots = (RecyclerView) page.findViewById(R.id.rv_screenshots);
        // Clicking the second screenshot must open the full-size pager at that same index, 1, of
        // the app's 2 screenshots.
        screenshots.getChildAt(1).performClick();
        Activity fullSize = Robolectric.buildActivity(FullSizeScreenshotsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) fullSize.findViewById(R.id.vp_screenshots);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        page.findViewById(R.id.rv_similar).performClick();
        Activity similar = Robolectric.buildActivity(SimilarAppsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final RecyclerView similarApps = (RecyclerView) similar.findViewById(R.id.rv_similar_apps);
        // Similar apps come from a separate request, so the test waits until exactly three rows
        // are bound.
        TestHost.waitFor(() -> similarApps.getChildCount() == 3);
        assertEquals("Pocket Tasks", text(similarApps.getChildAt(0), R.id.tv_app_name));

        assertEquals("Productivity", text(page.findViewById(R.id.rv_category), R.id.tv_circle_bottom_text));
        page.findViewById(R.id.rv_category).performClick();
        // Only the started class is checked here; the category screen's contents are covered in
        // BrowseTest.
        assertEquals(CategoryAppsActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownPackageShowsSuggestionsAndFailedRequestRetries() {
        // An unknown package shows the error layout, whose rv_error list is then filled with
        // suggested apps by a later request, so the test waits for that adapter to exist and hold
        // items.
        Activity unknown = open(pageIntent("com.example.missing"));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.rl_error).getVisibility());
        final RecyclerView suggestions = (RecyclerView) unknown.findViewById(R.id.rv_error);
        TestHost.waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() > 0);

        // With the catalog stopped, a known package fails to load too; open() returns as soon as
        // rl_error is visible.
        TestHost.stopCatalog();
        final Activity page = open(pageIntent("com.tunebox.tuner"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_error).getVisibility());
        // Restarting the catalog before the click lets the retried request succeed.
        TestHost.catalog();
        TestHost.retry(page.findViewById(R.id.ll_error)).performClick();
        // Success shows as rl_bottom turning visible; the error layout then becomes INVISIBLE
        // rather than GONE.
        TestHost.waitFor(() -> page.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_error).getVisibility());
        assertEquals("Tunebox Guitar Tuner", text(page, R.id.tv_app_name));
    }

    @Test
    public void ratingIsRoundedToHalfStarsForStarsAndCircle() {
        // 4.1 -> 4, 4.3 -> 4.5, 4.8 -> 5
        checkStars("net.harbourapps.chat", 4, false, R.drawable.ic_purple_circle_stars_4);
        checkStars("com.pocketstudio.scanner", 4, true, R.drawable.ic_purple_circle_stars_4_half);
        // The five-star page is kept to check its rating bars.
        Activity page = checkStars("com.tunebox.tuner", 5, false, R.drawable.ic_purple_circle_stars_5);

        // the bars fill when scrolled into view: 18000 of 20000 ratings have five stars
        View bar = page.findViewById(R.id.app_view_ratings_bar_5);
        // Scrolling the NestedScrollView until the bottom of the ratings layout is in view starts
        // the bars' fill; the progress then animates, so the test waits for its final value.
        page.findViewById(R.id.nsv_view_app).scrollTo(0, page.findViewById(R.id.ratings_layout).getBottom());
        final RoundCornerProgressBar progress = (RoundCornerProgressBar) bar.findViewById(R.id.pb_ratings);
        // Progress is the five-star count and max the total of all ratings, so 18000 of 20000
        // fills the bar to 90%.
        TestHost.waitFor(() -> progress.getProgress() == 18000f);
        assertEquals("5", text(bar, R.id.tv_ratings_num_title));
        assertEquals(20000f, progress.getMax(), 0f);
    }

    @Test
    public void installAreaFollowsTheInstalledVersion() {
        // The page reads the installed version again on resume, so the controller is kept to pause
        // and resume it after each install.
        ActivityController<ViewAppActivity> controller =
                Robolectric.buildActivity(ViewAppActivity.class, pageIntent("com.pocketstudio.notes"));
        Activity page = open(controller);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_app_not_installed).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_app_installed).getVisibility());

        // With version code 13 installed the button reads Update, and with 14 it reads Open, so
        // the page compares the installed version with the one it loaded.
        TestHost.installPackage("com.pocketstudio.notes", "com.pocketstudio.notes", 13, 0);
        controller.pause().resume();
        assertEquals(View.GONE, page.findViewById(R.id.ll_app_not_installed).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_app_installed).getVisibility());
        assertEquals("Update", text(page, R.id.btn_open));

        TestHost.installPackage("com.pocketstudio.notes", "com.pocketstudio.notes", 14, 0);
        controller.pause().resume();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_app_installed).getVisibility());
        assertEquals("Open", text(page, R.id.btn_open));
        page.findViewById(R.id.btn_open).performClick();
        // Open launches the installed app: the started intent names the package
        // com.pocketstudio.notes.
        assertEquals("com.pocketstudio.notes", shadowOf(page).getNextStartedActivity().getPackage());
    }

    @Test
    public void videoPlaysInTheYouTubeAppElseInTheBrowser() {
        Activity page = open(pageIntent("com.pocketstudio.notes"));
        // This app has a video, so the play icon is shown over the featured image.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_play).getVisibility());
        // Without the YouTube app installed, the click opens the video's web URL.
        page.findViewById(R.id.iv_featured_image).performClick();
        assertEquals("https://www.youtube.com/watch?v=nt4Qp7mKZ1a",
                shadowOf(page).getNextStartedActivity().getDataString());

        // Once a package named com.google.android.youtube is installed, the same click targets
        // that package instead.
        TestHost.installPackage("com.google.android.youtube", "com.google.android.youtube", 1, 0);
        page.findViewById(R.id.iv_featured_image).performClick();
        assertEquals("com.google.android.youtube", shadowOf(page).getNextStartedActivity().getPackage());
    }

    /**
     * Opens the page and checks its five star images and circle background: stars before index
     * fullStars are full, the one at fullStars is half when half is set, and the rest are the
     * platform's empty star; fullStars 4 with half gives full, full, full, full, half.
     */
    private Activity checkStars(String packageName, int fullStars, boolean half, int circle) {
        Activity page = open(pageIntent(packageName));
        int[] stars = {R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5};
        for (int i = 0; i < stars.length; i++) {
            int expected = i < fullStars ? R.drawable.ic_full_star
                    : i == fullStars && half ? R.drawable.ic_half_star : android.R.drawable.btn_star_big_off;
            assertEquals(packageName + " star " + (i + 1), expected, imageRes(page.findViewById(stars[i])));
        }
        RoundedView ratings = (RoundedView) page.findViewById(R.id.rv_ratings);
        // The circle background of the RoundedView carries its own drawable for the rounded
        // rating, checked against the expected resource.
        assertEquals(circle, imageRes(ratings.findViewById(R.id.iv_circle_background)));
        return page;
    }

    private static Intent pageIntent(String packageName) {
        // The page takes the package to show from the APP_PACKAGE_KEY extra, the same key the list
        // clicks in BrowseTest put in their intents.
        return new Intent(TestHost.app(), ViewAppActivity.class).putExtra("APP_PACKAGE_KEY", packageName);
    }

    private static Activity open(Intent intent) {
        // A click that started some other screen fails here, before any page is built.
        assertEquals(ViewAppActivity.class.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(ViewAppActivity.class, intent));
    }

    /** Starts the page and waits until it shows the app or the error view. */
    private static Activity open(ActivityController<ViewAppActivity> controller) {
        final Activity page = controller.setup().get();
        // Without this the page keeps waiting for the transition's end, and neither the content
        // nor the error layout becomes visible.
        endSharedElementTransition(page);
        TestHost.waitFor(() -> page.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE
                || page.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
        // The extra settle lets work queued after the first visible layout run before the tests
        // assert on the page.
        TestHost.settle(200);
        return page;
    }

    /**
     * A page opened from a list waits for its icon's shared element transition to end, which the
     * system reports and Robolectric never runs: report its end to the listeners, as the system would.
     */
    private static void endSharedElementTransition(Activity activity) {
        Transition transition = activity.getWindow().getSharedElementEnterTransition();
        try {
            // Transition has no public getter for its listeners, so the private mListeners field
            // is read by reflection.
            Field listeners = Transition.class.getDeclaredField("mListeners");
            listeners.setAccessible(true);
            List<?> list = (List<?>) listeners.get(transition);
            // A copy is walked, so listeners that add or remove listeners inside onTransitionEnd
            // do not change the list being iterated; a null list means there is nothing to end.
            for (Object listener : list == null ? new ArrayList<>() : new ArrayList<>(list)) {
                ((Transition.TransitionListener) listener).onTransitionEnd(transition);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once rather than leaving the page waiting.
            throw new IllegalStateException(e);
        }
    }

    private static int imageRes(View imageView) {
        // Robolectric's drawable shadow keeps the resource id a drawable was created from, so
        // image checks compare ids rather than bitmaps.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
