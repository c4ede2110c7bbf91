package app.download;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.anthonycr.grant.PermissionsManager;
import com.bumptech.glide.Glide;
import com.squareup.otto.Bus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import app.download.downloadmanager.DownloadService;
import app.download.events.BusProvider;
import catalog.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app and Robolectric leaves to the test: runs the services that the app
 * starts, binds DownloadService, and serves the catalog stand-in at the address the setting names.
 */
public final class TestHost {

    public static final String CATALOG_PROPERTY = "app.download.catalog.url";
    public static final File DEFAULT_DATA = new File("stubs/catalog/catalog.json");

    private static CatalogServer catalog;
    private static File catalogData;

    private TestHost() {
    }

    /** Serves the given data file at the address that the setting names (one port per JVM). */
    public static CatalogServer catalog(File data) {
        if (catalog != null && data.equals(catalogData)) {
            return catalog;
        }
        stopCatalog();
        String url = System.getProperty(CATALOG_PROPERTY);
        int port = url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        catalog = CatalogServer.start(data, port);
        catalogData = data;
        System.setProperty(CATALOG_PROPERTY, catalog.baseUrl());
        return catalog;
    }

    public static CatalogServer catalog() {
        return catalog(DEFAULT_DATA);
    }

    /** A failing catalog: nothing answers at its address until catalog() starts it again. */
    public static void stopCatalog() {
        if (catalog != null) {
            catalog.stop();
            catalog = null;
            catalogData = null;
        }
    }

    /**
     * Readies the host for a test: forgets what earlier tests left in statics (Robolectric gives
     * each test a new Application, but the app's one bus, FileProvider's roots, the permission
     * requests left unanswered and Glide, with its loads whose answers the last test's main looper
     * dropped, live on), serves the default catalog and binds DownloadService.
     */
    public static DownloadService start() {
        try {
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(BusProvider.getInstance())).clear();
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field requests = PermissionsManager.class.getDeclaredField("pendingRequests");
            requests.setAccessible(true);
            ((List<?>) requests.get(PermissionsManager.getInstance())).clear();
            ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        catalog();
        return bindDownloadService();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates DownloadService and has every bindService to it connect with its binder. */
    public static DownloadService bindDownloadService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        IBinder binder = service.onBind(new Intent(app(), DownloadService.class));
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), binder);
        return service;
    }

    /** Closes the screen, as a user leaving it would, and checks that it let go of DownloadService. */
    public static void closeReleasesDownloadService(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
        if (!shadowOf(app()).getUnboundServiceConnections().contains(controller.get())) {
            throw new AssertionError(controller.get() + " is still bound to DownloadService");
        }
    }

    /** Runs each service that was started since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication shadowApp = shadowOf(app());
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent)
                            .create().handleIntent();
                } else {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs started services and the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                runStartedServices();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for an activity start that matches; other started activities are passed over. */
    public static Intent started(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the start of the given activity. */
    public static Intent started(Class<?> activity) {
        return started(intent -> intent.getComponent() != null
                && activity.getName().equals(intent.getComponent().getClassName()));
    }

    /** Lets background work and the main looper run for the given time, on both clocks. */
    public static void settle(long millis) {
        for (long passed = 0; passed < millis; passed += 20) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Installs a package as the system would: with its label, install time, APK path and a
     * launcher activity.
     */
    public static void installPackage(String packageName, String label, int versionCode, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** The retry button of an error layout. */
    public static View retry(View errorLayout) {
        ViewGroup group = (ViewGroup) errorLayout;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no retry button");
    }

    /** The text views with this id that are on screen under root, in layout order. */
    public static List<TextView> shownViews(View root, int id) {
        List<TextView> views = new ArrayList<>();
        if (root instanceof TextView && root.getId() == id && root.getGlobalVisibleRect(new Rect())) {
            views.add((TextView) root);
        }
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(shownViews(((ViewGroup) root).getChildAt(i), id));
        }
        return views;
    }

    public static List<String> shownTexts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shownViews(root, id)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Draws the window frame by frame at the clock's time, as the system would (the host draws
     * none), so that animations played while drawing, such as the drawer's, run to their end.
     */
    public static void drawFrames(Activity activity, int frames) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < frames; frame++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
