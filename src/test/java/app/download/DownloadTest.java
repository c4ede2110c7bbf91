/*
 * Drives the download flow end to end under Robolectric: an app page's install button, the
 * DownloadService that TestHost.start() gives each test, and the APK hand-off to a registered
 * installer activity. It then checks the service's rules for queueing, cancelling, rejecting
 * answers that are not APKs and pruning old pending installs. Downloads start either through the
 * page or through start(), and tests read their progress back through state(), files() and
 * apkPath(). tearDown stops download ids 1 to 3 and releases the slow local server, which only the
 * cancel test starts.
 */
package app.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.download.downloadmanager.DownloadService;
import app.download.downloadmanager.model.Download;
import app.download.downloadmanager.state.EnumState;
import app.download.model.PackageTimestampPair;
import app.download.ui.activities.ViewAppActivity;
import app.download.utils.DownloadsStarter;
import app.download.utils.PackagesUtils;
import app.download.utils.SharedPrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: an app's page downloads the APK through DownloadService from the catalog stand-in and hands
 * it to the system installer; then the download manager's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String PKG = "com.pocketstudio.flashlight";
    /**
     * The installer filter matches this type and installerIntent() picks intents by it; the slow
     * server also sends it as its Content-Type.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private DownloadService service;
    private HttpServer slow;
    /**
     * Counted down once, in tearDown. Until then each slow-server handler keeps writing; after
     * that, await returns true at once and the loop ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() {
        service = TestHost.start();
    }

    @After
    public void tearDown() {
        // Ids 1 to 3 are the cancel test's slow downloads. Stopping them after every test ends any
        // that are still running, so their connections close before the server does.
        for (int id = 1; id <= 3; id++) {
            service.stopDownload(id);
        }
        // The handlers are let out of their loop first because stop(0) waits zero seconds for open
        // exchanges.
        release.countDown();
        if (slow != null) {
            slow.stop(0);
        }
    }

    @Test
    public void installFromAppPage() throws Exception {
        // The system installer resolves the hand-off; the grants the app makes are recorded.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // The filter matches a VIEW intent on a content: URI with the APK type, which is the shape
        // the test later asserts, so the hand-off resolves to this component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType(APK_TYPE);
        shadowOf(TestHost.app().getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(TestHost.app().getPackageManager()).addIntentFilterForActivity(installer, filter);
        List<String> grants = new ArrayList<>();
        // Swaps AppDownloader's static context for a wrapper that records each URI grant as
        // "package flags" instead of passing it on, so the test can check which package got which
        // access.
        ReflectionHelpers.setStaticField(AppDownloader.class, "context", new ContextWrapper(TestHost.app()) {
            @Override
            public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
                grants.add(toPackage + " " + modeFlags);
            }
        });
        ActivityController<ViewAppActivity> controller = Robolectric.buildActivity(ViewAppActivity.class,
                new Intent(TestHost.app(), ViewAppActivity.class).putExtra("APP_PACKAGE_KEY", PKG)).setup();
        ViewAppActivity page = controller.get();
        // Waits until the page shows the not-installed state, which holds the install button.
        TestHost.waitFor(() -> page.findViewById(R.id.ll_app_not_installed).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.btn_install).performClick();
        // The install click asks for storage permission, and the test waits for the hand-off only
        // after grant answers it.
        grant(page);
        Intent install = installerIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The hand-off uses a content: URI from the app's provider that names the package's APK,
        // not a file path; the file itself lies at apkPath in the configured APK cache folder.
        assertEquals("content://app.download.provider/apks/" + PKG + ".apk", install.getDataString());
        assertEquals(1153433, new File(apkPath(PKG)).length());
        // Exactly one grant is expected, read-only, to the resolved installer's package; a second
        // grant or a write flag would make this list differ.
        assertEquals(Arrays.asList(installer.getPackageName() + " " + Intent.FLAG_GRANT_READ_URI_PERMISSION), grants);
        // The service keys downloads by the id PackagesUtils derives from package name and version
        // code, and the page's download must be found under that id.
        int id = PackagesUtils.getMd5AndDownloadId(PKG, 5).second;
        assertEquals(EnumState.COMPLETE, service.getDownload(id).getDownload().getDownloadState());
        // The package is recorded as waiting to be installed until the system reports it added.
        assertTrue(SharedPrefsUtils.getPackagesToInstallList(TestHost.app()).contains(new PackageTimestampPair(PKG, 0L)));

        // The system installs it and reports the package added; the user comes back to the page.
        TestHost.installPackage(PKG, PKG, 5, 0);
        // Sent through deliver(); the manifest receiver must then remove the package from the
        // waiting list.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        assertTrue(SharedPrefsUtils.getPackagesToInstallList(TestHost.app()).isEmpty());
        // Pausing and resuming makes the page check the installed packages again, which turns the
        // install state into open.
        controller.pause().resume();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_app_installed).getVisibility());
        assertEquals(page.getString(R.string.open), ((Button) page.findViewById(R.id.btn_open)).getText().toString());
        TestHost.closeReleasesDownloadService(controller);
    }

    @Test
    public void cancelFreesItsSlotForAPendingDownload() throws Exception {
        // Three slow downloads whose answers never end before tearDown fill the slots that the
        // assertions expect the service to run at once.
        startSlowServer();
        for (int i = 1; i <= 3; i++) {
            start("com.example.slow" + i, i, "http://" + slow.getAddress().getHostString() + ":" + slow.getAddress().getPort() + "/apk");
        }
        // Every slow download has written a file before the fourth starts, so all three are under
        // way when it is queued.
        TestHost.waitFor(() -> files("com.example.slow1").length > 0
                && files("com.example.slow2").length > 0 && files("com.example.slow3").length > 0);
        start(PKG, 4, TestHost.catalog().baseUrl() + "/apk/" + PKG + "-5.apk");
        // The settle gives the service time to start the fourth if it were going to; it must still
        // be PENDING.
        TestHost.settle(200);
        assertEquals(EnumState.PENDING, state(4));
        assertEquals(EnumState.ACTIVE, state(1));

        // Cancelling the first must set it INACTIVE and delete its file at once. Its slot must
        // then go to the pending download, which runs to completion while the second slow download
        // stays active.
        service.stopDownload(1);
        assertEquals(EnumState.INACTIVE, state(1));
        assertEquals(0, files("com.example.slow1").length);
        TestHost.waitFor(() -> state(4) == EnumState.COMPLETE);
        assertEquals(1153433, new File(apkPath(PKG)).length());
        assertEquals(EnumState.ACTIVE, state(2));
    }

    @Test
    public void nonApkAnswerEndsInError() {
        // The /version path answers with something that is not an APK, so the download must end in
        // ERROR with the not-APK message and leave no file under the package's name.
        start(PKG, 7, TestHost.catalog().baseUrl() + "/version");
        TestHost.waitFor(() -> state(7) == EnumState.ERROR);
        Download download = service.getDownload(7).getDownload();
        assertEquals(TestHost.app().getString(R.string.download_error_not_apk), download.getErrorMessage());
        assertEquals(0, files(PKG).length);
    }

    @Test
    public void pendingInstallsOlderThanAnHourAreDropped() {
        // Worked example: 3600000 ms is one hour, so the first entry is 61 minutes old and the
        // second, at 3000000 ms, is 50 minutes old. Only the first is past the hour and is dropped
        // when the new download reaches the installer. That step also adds the new download's own
        // package, which leaves two entries.
        long now = System.currentTimeMillis();
        SharedPrefsUtils.savePackagesToInstallList(TestHost.app(), new ArrayList<>(Arrays.asList(
                new PackageTimestampPair("com.example.old", now - 3600000L - 60000L),
                new PackageTimestampPair("com.example.recent", now - 3000000L))));
        start(PKG, 8, TestHost.catalog().baseUrl() + "/apk/" + PKG + "-5.apk");
        installerIntent();
        List<PackageTimestampPair> pending = SharedPrefsUtils.getPackagesToInstallList(TestHost.app());
        assertEquals(2, pending.size());
        assertTrue(pending.contains(new PackageTimestampPair("com.example.recent", 0L)));
        assertTrue(pending.contains(new PackageTimestampPair(PKG, 0L)));
    }

    /** Answers the screen's storage permission request as a user who allows it. */
    static void grant(Activity activity) {
        // Builds a PERMISSION_GRANTED result for each requested permission. The permissions are
        // granted on the application shadow before the callback, so checks made inside
        // onRequestPermissionsResult already see them. The request's own code is passed back so
        // the activity matches the answer to its request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(TestHost.app()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits for the intent that hands an APK to the system installer; other started activities are passed over. */
    static Intent installerIntent() {
        return TestHost.started(intent -> APK_TYPE.equals(intent.getType()));
    }

    /**
     * Starts a download directly on the service under a chosen id, with no screen involved, so a
     * test can read it back with state().
     */
    private void start(String packageName, int id, String url) {
        new DownloadsStarter().setName(packageName).setPackageName(packageName).setFullUrl(url)
                .setDownloadService(service).setDownloadId(id).startDownload();
    }

    private EnumState state(long id) {
        // Reads the service's current record on every call, so a waitFor lambda sees state changes
        // as they happen.
        return service.getDownload(id).getDownload().getDownloadState();
    }

    /** The files in the APK folder that a download of the package wrote. */
    private static File[] files(String packageName) {
        // Matches every name that begins with the package name plus ".apk", so longer names count
        // as well as the exact APK file.
        return new File(AppDownloader.getConfiguration().getPathCacheApks()).listFiles(
                (folder, name) -> name.startsWith(packageName + ".apk"));
    }

    private static String apkPath(String packageName) {
        return new File(AppDownloader.getConfiguration().getPathCacheApks(), packageName + ".apk").getPath();
    }

    /**
     * Robolectric's copy of a manifest receiver drops its data scheme, so a package broadcast
     * never matches it: hand the intent to each receiver the manifest resolves it to, as the system does.
     */
    private static void deliver(Intent intent) throws ReflectiveOperationException {
        // Each receiver is built through its public no-argument constructor and called directly on
        // the test thread; settle then lets any work it posted run before the assertions.
        for (ResolveInfo receiver : TestHost.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(TestHost.app(), intent);
        }
        TestHost.settle(50);
    }

    /** An APK of 10 MB sent 1 KB every 20 ms until the test ends: it stays active meanwhile. */
    private void startSlowServer() throws Exception {
        // Port 0 asks for a free loopback port, which the test reads back through getAddress().
        // The cached pool gives each of the three exchanges its own thread, because each handler
        // blocks until release.
        slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/apk", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", APK_TYPE);
            // The declared length is 10000000 bytes; at 1000 bytes per 20 ms, that is 10000 writes
            // taking at least 200 seconds, so the download never completes within a test.
            exchange.sendResponseHeaders(200, 10000000);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes at least one chunk, then waits up to 20 ms on release. Once tearDown
                // counts release down, await returns true, the loop ends and the body closes.
                do {
                    out.write(new byte[1000]);
                    out.flush();
                } while (!release.await(20, TimeUnit.MILLISECONDS));
            } catch (Exception ignored) {
                // the client went away
            }
        });
        slow.start();
    }
}
