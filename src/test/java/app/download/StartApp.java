/*
 * Runs the app for a person to look at, without assertions: it serves the catalog, binds
 * DownloadService, grants storage permissions and starts MainActivity. It then switches to each
 * page of the main pager in turn and lets background work run for three seconds. For every page it
 * prints the visible text and saves the window as a PNG. At the end it prints any dialog still
 * showing. Native graphics mode makes view.draw produce real pixels for the screenshots.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.download.ui.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README: the start command). Left out of the test run: it serves the
 * catalog stand-in, starts the launcher activity with its Application, prints what each home tab
 * shows and writes a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Catalog stand-in at " + TestHost.catalog().baseUrl());
        // Bound before MainActivity starts, so that the activity's bindService gets the service's
        // binder.
        TestHost.bindDownloadService();
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_fragments);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // false switches without smooth scrolling, so the page is current at once.
            pager.setCurrentItem(tab, false);
            // Three seconds lets the page's catalog requests come back and their results get
            // drawn.
            TestHost.settle(3000);
            System.out.println("===== " + pager.getAdapter().getPageTitle(tab) + " =====");
            printText(activity.getWindow().getDecorView());
            screenshot(activity.getWindow().getDecorView(), new File("target/start-tab-" + tab + ".png"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("===== dialog =====");
            printText(dialog.getWindow().getDecorView());
        }
    }

    private static void printText(View view) {
        // Skips hidden views and views with no visible area, and with them all their children, so
        // only what a user could see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap takes the laid-out size of the window's root view.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screenshot: " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }
}
