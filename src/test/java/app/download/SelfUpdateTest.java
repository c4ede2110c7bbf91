/*
 * Checks two things MainActivity does on start: the version check against the catalog, and, on a
 * first start, opening the package named in a text file in the public Download folder. Each test
 * picks the catalog's version answer by handing a JSON file to TestHost.catalog. It then presses
 * dialog buttons, grants storage permissions, and reads the resulting download from the
 * DownloadService that setUp binds. When the app is up to date nothing appears on screen, so the
 * test subscribes to the bus itself to learn that the check has finished.
 */
package app.download;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.download.downloadmanager.DownloadInfoRunnable;
import app.download.downloadmanager.DownloadService;
import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.ui.activities.MainActivity;
import app.download.ui.activities.ViewAppActivity;
import app.download.utils.PackagesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the version check on start (update dialogs, the update's download) and, on the first start,
 * the app named in the file in the public Download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    /**
     * The package named in the Download folder file; the catalog offers it at version code 5.
     */
    private static final String PKG = "com.pocketstudio.flashlight";
    /**
     * Granted up front in tests that skip the permission prompt.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Bound in setUp; tests look up downloads in it by the id that getMd5AndDownloadId gives.
     */
    private DownloadService service;
    /**
     * Set by onVersionChecked once the test is registered on the bus, and polled by waitFor.
     */
    private boolean versionChecked;

    @Before
    public void setUp() {
        service = TestHost.start();
    }

    @Test
    public void olderAppIsOfferedTheUpdateAndDownloadsIt() {
        // Written with commit so the value is stored before MainActivity reads its preferences.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().putBoolean("FIRST_TIME_IN_APP", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version answer comes back only while services and the looper run, so waitFor runs
        // them until the offer dialog appears.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_available_msg), message(offer));

        // Accepting asks for storage permission; only after DownloadTest.grant answers it does the
        // progress dialog show.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadTest.grant(main);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The download id comes from the app's package and version code 2, the same pair the app
        // uses to register the download.
        DownloadInfoRunnable download = service.getDownload(PackagesUtils.getMd5AndDownloadId("app.download", 2).second);
        assertEquals(TestHost.catalog().baseUrl() + "/apk/app.download-2.apk", download.getApk().getUrl());
        // The installer is given a content URI under the app's provider, not a file path.
        assertEquals("content://app.download.provider/apks/app.download.apk", DownloadTest.installerIntent().getDataString());
    }

    @Test
    public void firstStartOpensThePackageNamedInTheFile() throws IOException {
        // The trailing newline must not become part of the package name.
        writePackageFile(PKG + "\n");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file can only be read once storage permission is granted.
        DownloadTest.grant(main);
        Intent open = TestHost.started(ViewAppActivity.class);
        // Robolectric does not launch the matched intent, so it is built here; that screen starts
        // the download of version 5.
        Robolectric.buildActivity(ViewAppActivity.class, open).setup();
        int id = PackagesUtils.getMd5AndDownloadId(PKG, 5).second;
        assertEquals("content://app.download.provider/apks/" + PKG + ".apk", DownloadTest.installerIntent().getDataString());
        assertEquals(TestHost.catalog().baseUrl() + "/apk/" + PKG + "-5.apk", service.getDownload(id).getApk().getUrl());
    }

    @Test
    public void obligatoryUpdateStaysUntilExitAndUpToDateShowsNothing() {
        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        // This data file makes the version answer require an update.
        TestHost.catalog(new File("src/test/resources/version_required.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog required = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_required_msg), message(required));
        // Back press must not close the required-update dialog.
        required.onBackPressed();
        assertTrue(required.isShowing());
        // The negative button exits: MainActivity finishes.
        required.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // Clears the earlier dialog so getLatestDialog can only return one shown by the second
        // start.
        ShadowDialog.reset();
        TestHost.catalog(new File("src/test/resources/version_current.json"));
        // Registered before the second start, so the check's event cannot arrive before anyone
        // listens.
        BusProvider.getInstance().register(this);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitFor(() -> versionChecked);
        // Gives a dialog that would follow the event time to appear before asserting there is
        // none.
        TestHost.settle(100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noFileOrAnEmptyFileOpensNothing() throws IOException {
        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        // An up-to-date answer keeps the update dialog from appearing in these starts.
        TestHost.catalog(new File("src/test/resources/version_current.json"));
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle(500);
        assertNull(shadowOf(first).getNextStartedActivity());

        writePackageFile(" \n");
        // Clearing the preferences makes the next start a first start again, this time with a
        // blank file.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().clear().commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle(500);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Subscribe
    public void onVersionChecked(OttoEvents.VersionCheckResultReadyEvent event) {
        versionChecked = true;
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view in which AlertDialog shows its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void writePackageFile(String text) throws IOException {
        // Uses the public Downloads directory, where the app looks for the file; mkdirs creates it
        // if it is missing in the test's file system.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "app_download_package.txt"))) {
            writer.write(text);
        }
    }
}
