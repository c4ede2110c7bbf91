/*
 * Exercises the navigation drawer and the My apps screen under Robolectric with a 2000dp-tall
 * screen configuration. Tests fake installed packages through TestHost.installPackage before the
 * screen opens. The screen splits those packages against the catalog into an updates list and an
 * up-to-date list, which the tests read as shown row texts. Update-all downloads go to the
 * DownloadService from TestHost.start() and are read back through states(). Drawer tests open the
 * menu through the toolbar's button and draw frames before and after each tap so its animation can
 * finish.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.download.downloadmanager.DownloadService;
import app.download.downloadmanager.model.Download;
import app.download.downloadmanager.state.EnumState;
import app.download.model.AppInstalled;
import app.download.model.AppUpdateWrapper;
import app.download.ui.activities.MainActivity;
import app.download.ui.activities.MyAppsActivity;
import app.download.ui.adapters.apps.adapters.UpdatesAppsAdapter;
import app.download.utils.PackagesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8 and the drawer: My apps lists the installed apps with the catalog stand-in's updates apart,
 * updates them all or cancels; the drawer leads there and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyAppsTest {

    /**
     * The service that update-all starts its downloads in, kept so states() can look them up.
     */
    private DownloadService downloads;

    @Before
    public void setUp() {
        downloads = TestHost.start();
    }

    @Test
    public void drawerOpensMyAppsAndReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = openDrawer(main);
        assertEquals(Arrays.asList("Apps and games", "My apps", "Settings", "Facebook"), TestHost.shownTexts(menu, R.id.tv_drawer_item_title));
        // Tapping Settings shows a toast instead of opening a screen. Since it starts nothing, the
        // next started activity fetched below is the one from My apps.
        click(menu, 2);
        assertEquals("Coming soon!", ShadowToast.getTextOfLatestToast());
        click(menu, 1);
        Intent myApps = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAppsActivity.class.getName(), myApps.getComponent().getClassName());

        // The screen is built from the started intent, as the system would build it.
        MyAppsActivity activity = Robolectric.buildActivity(MyAppsActivity.class, myApps).setup().get();
        menu = openDrawer(activity);
        // The current screen's row is drawn bold, so position 1 is marked here.
        assertEquals(Typeface.BOLD, ((TextView) menu.getChildAt(1).findViewById(R.id.tv_drawer_item_title)).getTypeface().getStyle());
        // Back first closes the open drawer instead of leaving the screen; the 30 frames let the
        // closing animation end before the check.
        activity.onBackPressed();
        TestHost.drawFrames(activity, 30);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(menu));
        assertFalse(activity.isFinishing());
        menu = openDrawer(activity);
        // Going back to the main screen starts MainActivity and finishes this screen, so the two
        // don't stack.
        click(menu, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myAppsShowsTheCatalogsUpdatesApartFromTheUpToDateApps() {
        // Worked example: the catalog has newer versions for two of the three installed apps, so
        // those two go to the updates list. The third stays in the installed list together with
        // the "App Download" entry.
        TestHost.installPackage("com.pocketstudio.notes", "Pocket Notes", 10, 1000);
        TestHost.installPackage("com.tunebox.tuner", "Tunebox Guitar Tuner", 12, 2000);
        TestHost.installPackage("org.brightlabs.calculator", "Sum Calculator", 20, 3000);
        Activity activity = openMyApps();
        assertEquals(Arrays.asList("Pocket Notes", "Sum Calculator"), TestHost.shownTexts(activity.findViewById(R.id.rv_updates), R.id.tv_app_name));
        assertEquals(Arrays.asList("Tunebox Guitar Tuner", "App Download"), TestHost.shownTexts(activity.findViewById(R.id.rv_installed), R.id.tv_app_name));
    }

    @Test
    public void updateAllStartsEveryUpdateAndCancelStopsThem() {
        // Granting storage up front lets update-all start without a permission request.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The largest updates of the stand-in's data, so that they are still on their way at cancel.
        TestHost.installPackage("net.harbourapps.chat", "Harbour Chat", 50, 1000);
        TestHost.installPackage("net.harbourapps.mail", "Harbour Mail", 39, 2000);
        Activity activity = openMyApps();
        Button updateAll = (Button) activity.findViewById(R.id.btn_update_all);
        updateAll.performClick();
        // While the downloads run, the button reads Cancel; a second click must stop both
        // downloads and restore the label.
        assertEquals("Cancel", updateAll.getText().toString());
        assertEquals(Arrays.asList(EnumState.ACTIVE, EnumState.ACTIVE), states());

        updateAll.performClick();
        assertEquals("Update all", updateAll.getText().toString());
        assertEquals(Arrays.asList(EnumState.INACTIVE, EnumState.INACTIVE), states());
    }

    @Test
    public void failingCatalogShowsErrorAndRetryLoads() {
        TestHost.installPackage("com.pocketstudio.notes", "Pocket Notes", 10, 1000);
        // With the catalog down, the screen shows its error layout. catalog() brings the catalog
        // back before the retry, so the second load succeeds.
        TestHost.stopCatalog();
        Activity activity = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        View error = activity.findViewById(R.id.ll_error);
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        TestHost.catalog();
        TestHost.retry(error).performClick();
        waitForContent(activity);
        assertEquals(Arrays.asList("Pocket Notes"), TestHost.shownTexts(activity.findViewById(R.id.rv_updates), R.id.tv_app_name));
    }

    @Test
    public void updatesLeaveTheUpToDateListNewestFirstAndMoveBackOnceInstalled() throws InterruptedException {
        // The fourth argument orders the up-to-date list newest first: 5000, 4000, 2000, 1000,
        // then the "App Download" entry. The app given 3000 is absent because it has an update.
        TestHost.installPackage("org.brightlabs.calculator", "Sum Calculator", 30, 1000);
        TestHost.installPackage("net.harbourapps.mail", "Harbour Mail", 40, 4000);
        TestHost.installPackage("com.zz.other", "Other", 1, 2000);
        TestHost.installPackage("com.tunebox.tuner", "Tunebox Guitar Tuner", 12, 5000);
        TestHost.installPackage("com.pocketstudio.notes", "Pocket Notes", 10, 3000);
        ActivityController<MyAppsActivity> controller = Robolectric.buildActivity(MyAppsActivity.class).setup();
        Activity activity = controller.get();
        waitForContent(activity);
        View installed = activity.findViewById(R.id.rv_installed);
        assertEquals(Arrays.asList("Tunebox Guitar Tuner", "Harbour Mail", "Other", "Sum Calculator", "App Download"),
                TestHost.shownTexts(installed, R.id.tv_app_name));

        // The update was installed meanwhile: back on the screen it moves across.
        TestHost.installPackage("com.pocketstudio.notes", "Pocket Notes", 14, 3000);
        controller.pause().resume();
        // The lists change on the main thread alone, with their refresh: until then the row stays.
        Thread.sleep(300);
        RecyclerView updatesList = (RecyclerView) activity.findViewById(R.id.rv_updates);
        // Checked after a pause, so any change made off the main thread would have had time to
        // show.
        assertEquals(1, updatesList.getAdapter().getItemCount());
        View updates = activity.findViewById(R.id.rl_updates);
        TestHost.waitFor(() -> updates.getVisibility() == View.GONE && TestHost.shownTexts(installed, R.id.tv_app_name).get(0).equals("Pocket Notes"));
        TestHost.closeReleasesDownloadService(controller);
    }

    @Test
    public void aRecycledUpdateRowShowsOnlyItsOwnDownload() {
        Activity activity = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        // The adapter is built directly with two wrapped apps: A carries an active download at 42
        // percent, and B has none.
        UpdatesAppsAdapter adapter = new UpdatesAppsAdapter(activity, null, Arrays.asList(
                new AppUpdateWrapper(new AppInstalled().setPackageName("com.example.a").setName("A"),
                        new Download().setPackageName("com.example.a").setDownloadState(EnumState.ACTIVE).setProgress(42)),
                new AppUpdateWrapper(new AppInstalled().setPackageName("com.example.b").setName("B"), null)));
        UpdatesAppsAdapter.SmallAppsViewHolder row = adapter.onCreateViewHolder((ViewGroup) activity.findViewById(android.R.id.content), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.rl_download_progress).getVisibility());
        // Rebinding the same holder to B must hide the progress that A showed and bring back the
        // update button. A bind that only set views when a download exists would leave A's
        // progress visible.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.rl_download_progress).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_update).getVisibility());
    }

    private static Activity openMyApps() {
        Activity activity = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        waitForContent(activity);
        return activity;
    }

    private static void waitForContent(Activity activity) {
        TestHost.waitFor(() -> activity.findViewById(R.id.rl_main_content).isShown());
    }

    /** The states of the chat and mail updates' downloads in the service. */
    private List<EnumState> states() {
        // Each id comes from PackagesUtils.getMd5AndDownloadId with the package name and a version
        // code, the same way DownloadTest finds the page's download.
        return Arrays.asList(
                downloads.getDownload(PackagesUtils.getMd5AndDownloadId("net.harbourapps.chat", 52).second).getDownload().getDownloadState(),
                downloads.getDownload(PackagesUtils.getMd5AndDownloadId("net.harbourapps.mail", 40).second).getDownload().getDownloadState());
    }

    /** Taps the toolbar's navigation icon and lets the drawer slide open. */
    private static ListView openDrawer(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Clicks each ImageButton among the toolbar's children, because the navigation icon is
        // found here by its type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides open over several frames; drawing 30 lets it finish before
        // isDrawerOpen is checked.
        TestHost.drawFrames(activity, 30);
        ListView menu = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(menu));
        return menu;
    }

    /** Taps a drawer row, then lets the drawer close and its delayed start run. */
    private static void click(ListView menu, int position) {
        // The position also serves as the item id, and the view passed is the row currently shown
        // at that position.
        menu.performItemClick(menu.getChildAt(position), position, position);
        // The menu's context is the activity that hosts the drawer, and that activity's frames
        // must be drawn for the close animation and the delayed start to run.
        TestHost.drawFrames((Activity) menu.getContext(), 30);
    }
}
