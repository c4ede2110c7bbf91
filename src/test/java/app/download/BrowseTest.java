/*
 * Robolectric tests of browsing from MainActivity: the top charts tab with its suggested row and
 * chart rows, the categories and games tabs, a category's three-tab screen, app rows rebound while
 * icons load, the error layout's retry with pull to refresh, and the suggested row's cache in
 * shared preferences. Time is shifted with Joda DateTimeUtils offsets, which tearDown resets.
 * Requests go out as started services: take() removes one of them from Robolectric's
 * started-service queue and restarts the rest, so a test picks which answer arrives first by
 * starting the held intent later. List checks go through assertTexts, which polls
 * TestHost.shownTexts until the expected texts appear.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.model.AppSmall;
import app.download.model.Category;
import app.download.model.TopChartsCategory;
import app.download.rest.resthandlers.GetMainPageCategoriesHandler;
import app.download.rest.resthandlers.GetSuggestedAppsHandler;
import app.download.ui.activities.CategoryAppsActivity;
import app.download.ui.activities.MainActivity;
import app.download.ui.activities.ViewAppActivity;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapter;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapterWide;
import app.download.utils.SharedPrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-4: the home tabs, a category's screen, the error layout with retry and pull to refresh,
 * against the catalog stand-in; then the suggested row's cache and merge rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseTest {

    /**
     * The chart rows in their expected order; rows() puts a suggested row's name in front of them.
     */
    private static final List<String> CHARTS = Arrays.asList("Games", "Tools", "Productivity", "Music & Audio", "Photography");
    /**
     * One hour in milliseconds; the cache tests move the clock by multiples of it.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        TestHost.start();
    }

    @After
    public void tearDown() {
        // Resets Joda time so that an offset set by one test does not shift the next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void topChartsShowSuggestedAndChartRowsWhoseAppsAndMoreOpenTheirScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final View charts = activity.findViewById(R.id.rv_top_charts);
        assertTexts(rows("Suggested for you"), charts, R.id.tv_category_name);
        View gamesRow = row(charts, "Games");
        // Only the first three apps are compared, since the row may show more.
        assertEquals(Arrays.asList("Pocket Racer", "Block River", "Galaxy Blaster"),
                TestHost.shownTexts(gamesRow, R.id.tv_app_name).subList(0, 3));

        ((View) find(gamesRow, R.id.tv_app_name, "Pocket Racer").getParent()).performClick();
        // Clicking the parent of an app's name, its row item, starts ViewAppActivity with the
        // app's package under APP_PACKAGE_KEY.
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAppActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("com.pocketstudio.racer", app.getStringExtra("APP_PACKAGE_KEY"));

        // The row's more arrow opens the category screen; the Category it passes has id 1 for
        // Tools.
        row(charts, "Tools").findViewById(R.id.iv_load_more).performClick();
        assertEquals(1, openedCategory(activity).getId());

        // Back from that screen, then away to the games tab (the top charts' view goes) and back.
        controller.pause().stop().restart().resume();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_fragments);
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        // The rebuilt list must show the same rows again, with the suggested row first.
        assertTexts(rows("Suggested for you"), activity.findViewById(R.id.rv_top_charts), R.id.tv_category_name);
        TestHost.closeReleasesDownloadService(controller);
    }

    @Test
    public void aRecycledAppRowShowsItsOwnAppsIcon() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // The icon URLs point at the catalog's /img/ path, so the image loader fetches actual
        // bitmaps.
        String img = TestHost.catalog().baseUrl() + "/img/";
        List<AppSmall> apps = Arrays.asList(new AppSmall("com.example.red", "Red", "4.0", img + "icon_red.png", 1, "Red Labs"),
                new AppSmall("com.example.blue", "Blue", "4.0", img + "icon_blue.png", 2, "Blue Labs"));
        // Both adapters are checked with the same two apps and a null listener, their holders
        // created and bound by hand.
        List<RecyclerView.Adapter> adapters = Arrays.asList(new SmallAppsAdapter(activity, null, apps),
                new SmallAppsAdapterWide(activity, null, apps));
        for (RecyclerView.Adapter adapter : adapters) {
            // One holder is bound to position 1 (Blue), then to 0 and back to 1, as a RecyclerView
            // reuses a holder while scrolling.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            ImageView icon = (ImageView) row.itemView.findViewById(R.id.iv_app_icon);
            adapter.onBindViewHolder(row, 1);
            // Blue's icon must load first so that its bitmap can be kept for the comparison.
            TestHost.waitFor(() -> icon.getDrawable() != null);
            Bitmap blue = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            // Scrolled past red, whose icon is still on its way, and back to blue, already loaded.
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
            // Gives Red's late load time to finish; had it landed on the reused holder, the icon
            // would no longer show Blue's bitmap.
            TestHost.settle(500);
            // assertSame requires the very Bitmap instance shown before, not an equal copy.
            assertSame(blue, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
    }

    @Test
    public void categoriesAndGamesTabsShowTheirCategoriesAndOpenThem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_fragments);
        // Page 1 of the main pager is the categories tab.
        pager.setCurrentItem(1, false);
        View all = activity.findViewById(R.id.rv_categories);
        assertTexts(Arrays.asList("Tools", "Productivity", "Music & Audio", "Social", "Photography", "Education"),
                all, R.id.tv_category_name);
        // The circles under rv_top_categories show only the first word of a name, Music for Music
        // & Audio.
        assertEquals(Arrays.asList("Tools", "Productivity", "Music"),
                TestHost.shownTexts(activity.findViewById(R.id.rv_top_categories), R.id.tv_circle_bottom_text));
        ((View) find(all, R.id.tv_category_name, "Social").getParent()).performClick();
        // Clicking a category row passes its Category to CategoryAppsActivity, here id 4 for
        // Social.
        assertEquals(4, openedCategory(activity).getId());

        controller.pause().stop().restart().resume();
        // Page 2 is the games tab, reached after leaving and returning to the activity.
        pager.setCurrentItem(2, false);
        View games = activity.findViewById(R.id.rv_games_categories);
        assertTexts(Arrays.asList("Puzzle", "Racing", "Arcade", "Strategy"), games, R.id.tv_category_name);
        View topGames = activity.findViewById(R.id.rv_top_games);
        assertEquals(Arrays.asList("Pocket Racer", "Block River", "Galaxy Blaster"),
                TestHost.shownTexts(topGames, R.id.tv_app_name).subList(0, 3));
        ((View) find(topGames, R.id.tv_app_name, "Block River").getParent()).performClick();
        assertEquals("com.rivergames.blocks", shadowOf(activity).getNextStartedActivity().getStringExtra("APP_PACKAGE_KEY"));
        ((View) find(games, R.id.tv_category_name, "Racing").getParent()).performClick();
        // Game categories open the same category screen; Racing carries id 29.
        assertEquals(29, openedCategory(activity).getId());
    }

    @Test
    public void categoryScreenShowsTopFreeGrossingAndNewOfItsCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View charts = main.findViewById(R.id.rv_top_charts);
        assertTexts(rows("Suggested for you"), charts, R.id.tv_category_name);
        // Opens Tools through its row's more arrow; the category screen is then built from the
        // recorded intent.
        row(charts, "Tools").findViewById(R.id.iv_load_more).performClick();

        CategoryAppsActivity activity = Robolectric.buildActivity(CategoryAppsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The action bar title is the name of the category that was passed.
        assertEquals("Tools", activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_category_options_fragments);
        // Each entry holds a tab's title followed by the app names its grid shows, in order.
        List<List<String>> tabs = Arrays.asList(
                Arrays.asList("Top free", "Pocket Flashlight", "Sum Calculator", "Folder Keeper", "Pocket Scanner"),
                Arrays.asList("Top grossing", "Pocket Scanner", "Folder Keeper"),
                Arrays.asList("Top new", "Pocket Scanner", "Pocket Flashlight", "Folder Keeper", "Sum Calculator"));
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab, false);
            assertEquals(tabs.get(tab).get(0), pager.getAdapter().getPageTitle(tab));
            // instantiateItem returns the fragment the pager already holds for that position, and
            // its view is the tab's grid.
            View grid = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
            assertTexts(tabs.get(tab).subList(1, tabs.get(tab).size()), grid, R.id.tv_app_name);
        }
    }

    @Test
    public void failingCatalogShowsErrorThenRetryAndPullToRefreshLoad() {
        // Stopping the catalog before the activity starts makes its first charts request fail.
        TestHost.stopCatalog();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View charts = activity.findViewById(R.id.rv_top_charts);
        View refresh = (View) charts.getParent();
        // The error layout is not inside the list but beside the refresh layout, so it is looked
        // up from the refresh layout's parent.
        final View error = ((View) refresh.getParent()).findViewById(R.id.ll_error);
        // Its suggestions request, which would fail too, is held back: only the retry's answers.
        take(GetSuggestedAppsHandler.ACTION_GET_SUGGESTED_APPS);
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // Restarting the catalog before the click lets the retry succeed.
        TestHost.catalog();
        TestHost.retry(error).performClick();
        assertTexts(rows("Suggested for you"), charts, R.id.tv_category_name);
        // After a successful retry the error layout is GONE, not only hidden.
        assertEquals(View.GONE, error.getVisibility());

        // The catalog now holds other charts: a pull reloads them, after the cached suggestions.
        TestHost.catalog(new File("src/test/resources/browse-catalog.json"));
        pull(activity, refresh);
        // The pull's answer replaces the five chart rows with Weather alone, below the suggested
        // row.
        assertTexts(Arrays.asList("Suggested for you", "Weather"), charts, R.id.tv_category_name);
    }

    @Test
    public void suggestionsCacheIsKeptForADayAndRefreshedAfter() {
        // Caches a suggestions row named Cached for you, stamped with the current time.
        cacheSuggestions("Cached for you");
        DateTimeUtils.setCurrentMillisOffset(47 * HOUR);
        View charts = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rv_top_charts);
        // At 47 hours the cached row is still shown rather than a newly requested one.
        assertTexts(rows("Cached for you"), charts, R.id.tv_category_name);

        TestHost.start();
        // At 48 hours the cache counts as stale, so the activity requests suggestions again and
        // the row shows the catalog's name.
        DateTimeUtils.setCurrentMillisOffset(48 * HOUR);
        // asked is read before the activity starts, so the saved refresh time must be at least
        // this value.
        final long asked = DateTimeUtils.currentTimeMillis();
        charts = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rv_top_charts);
        assertTexts(rows("Suggested for you"), charts, R.id.tv_category_name);
        // The fresh answer also replaces the cached row in shared preferences.
        assertEquals("Suggested for you", SharedPrefsUtils.getSuggestedApps(TestHost.app()).getCategory().getName());
        assertTrue(SharedPrefsUtils.getSuggestedAppsRefreshTime(TestHost.app()).getMillis() >= asked);
    }

    @Test
    public void suggestedRowComesFirstWhicheverArrivesFirst() {
        // Suggestions first: the charts request waits until the suggestions are in (and cached).
        View charts = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rv_top_charts);
        // Holding the charts request makes the suggestions answer arrive first.
        Intent topCharts = take(GetMainPageCategoriesHandler.ACTION_GET_MAIN_PAGE_CATEGORIES);
        // Suggestions are cached when they arrive, which is how the test knows they came in.
        TestHost.waitFor(() -> SharedPrefsUtils.getSuggestedApps(TestHost.app()) != null);
        // Starting the held intent as a service again releases the request.
        TestHost.app().startService(topCharts);
        assertTexts(rows("Suggested for you"), charts, R.id.tv_category_name);

        // Charts first (the cache is stale two days on): the suggestions wait for the charts.
        TestHost.start();
        DateTimeUtils.setCurrentMillisOffset(48 * HOUR);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        charts = main.findViewById(R.id.rv_top_charts);
        // This time the suggestions request is held, so the charts arrive first and show on their
        // own.
        Intent suggestions = take(GetSuggestedAppsHandler.ACTION_GET_SUGGESTED_APPS);
        assertTexts(CHARTS, charts, R.id.tv_category_name);
        TestHost.app().startService(suggestions);
        // Once released, the suggestions are inserted above the chart rows rather than appended
        // below them.
        assertTexts(rows("Suggested for you"), charts, R.id.tv_category_name);

        // A pull once the cache is stale again, whose suggestions come first: still one row of them.
        DateTimeUtils.setCurrentMillisOffset(96 * HOUR);
        // asked is read before the pull, so a refresh time at or after it means the new
        // suggestions were saved.
        final long asked = DateTimeUtils.currentTimeMillis();
        pull(main, (View) charts.getParent());
        topCharts = take(GetMainPageCategoriesHandler.ACTION_GET_MAIN_PAGE_CATEGORIES);
        // Waits until those suggestions are saved before releasing the charts, so they answer
        // last.
        TestHost.waitFor(() -> SharedPrefsUtils.getSuggestedAppsRefreshTime(TestHost.app()).getMillis() >= asked);
        TestHost.app().startService(topCharts);
        // Still exactly one suggested row: the charts that arrive later do not add a second copy.
        assertTexts(rows("Suggested for you"), charts, R.id.tv_category_name);
    }

    private static List<String> rows(String first) {
        // Builds the full expected row list: the given suggested row name, then the five charts.
        List<String> rows = new ArrayList<>();
        rows.add(first);
        rows.addAll(CHARTS);
        return rows;
    }

    /** Caches a suggestions row of one app, as the app does when suggestions arrive. */
    private static void cacheSuggestions(String name) {
        // Gson parses the JSON into a TopChartsCategory of one app named Owl Math, so the cached
        // value has the app's own model type.
        SharedPrefsUtils.saveSuggestedApps(TestHost.app(), new Gson().fromJson("{\"id\":0,\"name\":{\"id\":0,\"name\":\""
                + name + "\"},\"applications\":[{\"package\":\"com.owlschool.math\",\"name\":\"Owl Math\",\"iconUrl\":\"\"}]}",
                TopChartsCategory.class));
        // Stamps the cache with the current time, which includes any Joda offset already set.
        SharedPrefsUtils.saveSuggestedAppsRefreshTime(TestHost.app());
    }

    /** Holds back the started request with this action (the others go on) and returns it. */
    private static Intent take(String action) {
        // A one-slot array lets the lambda passed to waitFor hand back the intent it finds.
        Intent[] taken = new Intent[1];
        // Tries once right away and polls only when the request has not been started yet.
        if (!pop(action, taken)) {
            TestHost.waitFor(() -> pop(action, taken));
        }
        return taken[0];
    }

    private static boolean pop(String action, Intent[] taken) {
        List<Intent> others = new ArrayList<>();
        // Drains every service intent started so far from the shadow's queue.
        for (Intent intent; (intent = shadowOf(TestHost.app()).getNextStartedService()) != null; ) {
            // Only the first match is taken; later ones with the same action go back with the
            // others.
            if (taken[0] == null && action.equals(intent.getAction())) {
                taken[0] = intent;
            } else {
                others.add(intent);
            }
        }
        // The others are started again so they still run; only the taken intent waits until the
        // test starts it.
        others.forEach(TestHost.app()::startService);
        return taken[0] != null;
    }

    private static Category openedCategory(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryAppsActivity.class.getName(), intent.getComponent().getClassName());
        // The category screen receives its Category as a parcelable under CATEGORY_INSTANCE_KEY.
        return intent.getParcelableExtra("CATEGORY_INSTANCE_KEY");
    }

    /** A user's pull down on the list, drawn frame by frame so the spinner's animation ends. */
    private static void pull(Activity activity, View refreshLayout) {
        long time = SystemClock.uptimeMillis();
        // All events share one timestamp; the finger goes down at y 10, moves down in 40 pixel
        // steps to 410, 400 pixels in all, and lifts there.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 410; y += 40) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 410, 0));
        TestHost.drawFrames(activity, 50);
    }

    private static View row(View list, String name) {
        View view = find(list, R.id.tv_category_name, name);
        // Climbs from the name's text view up to the list's direct child, which is the whole row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits until the shown texts with this id under root are the expected ones. */
    private static void assertTexts(final List<String> expected, final View root, final int id) {
        try {
            // Polls until the texts match; when the wait gives up, assertEquals reports the
            // expected and shown lists instead of a bare timeout.
            TestHost.waitFor(() -> TestHost.shownTexts(root, id).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, TestHost.shownTexts(root, id));
        }
    }

    private static View find(View root, int id, String text) {
        // Only views that TestHost reports as shown are searched.
        for (TextView view : TestHost.shownViews(root, id)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        // The message lists the texts that were shown, to tell which name was missing.
        throw new AssertionError(text + " not in " + TestHost.shownTexts(root, id));
    }
}
