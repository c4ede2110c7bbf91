/*
 * Checks the alarm-driven notification that recommends a suggested app. Each run finds the single
 * scheduled alarm, starts AlarmNotificationService from the alarm's saved intent, and waits for a
 * notification under id 1687 on the shadow NotificationManager. Joda-Time's current time is
 * shifted with DateTimeUtils offsets to test the spacing between notifications. tearDown puts it
 * back on the system clock so later tests see real time.
 */
package app.download;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.download.alarm.AlarmNotificationService;
import app.download.model.AppSmall;
import app.download.ui.activities.MainActivity;
import app.download.ui.activities.ViewAppActivity;
import app.download.utils.SharedPrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private NotificationManager manager;
    /**
     * The shadow is used to count and fetch posted notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestHost.start();
        manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void firstStartAlarmNotifiesSuggestedAppWhoseTapOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notified app must be one of the suggested apps that the main screen saves, so the
        // alarm runs only after they exist.
        TestHost.waitFor(() -> SharedPrefsUtils.getSuggestedApps(main) != null);

        Notification notification = awaitNotification(startAlarmService());
        assertEquals("Recommended app for you!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
        // The tap's PendingIntent holds the intent that opens the app page with APP_PACKAGE_KEY
        // set.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        String packageName = tap.getStringExtra("APP_PACKAGE_KEY");
        AppSmall suggested = null;
        // Finds the suggested app whose package the tap carries; its name must be the
        // notification's text.
        for (AppSmall app : SharedPrefsUtils.getSuggestedApps(main).getApplications()) {
            if (app.getPackageName().equals(packageName)) {
                suggested = app;
            }
        }
        assertNotNull("not a suggested app: " + packageName, suggested);
        String name = suggested.getName();
        assertEquals(name, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the page from the tap intent loads that app. Back from a page opened this way
        // must finish the page and start MainActivity.
        ViewAppActivity page = Robolectric.buildActivity(ViewAppActivity.class, tap).setup().get();
        TextView appName = (TextView) page.findViewById(R.id.tv_app_name);
        TestHost.waitFor(() -> name.equals(appName.getText().toString()));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterBootRecommendedAppIsNotifiedAtMostEvery20Hours() {
        // The boot broadcast schedules the alarm that each startAlarmService() call reads.
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.stopCatalog();
        // A failed request, then an app whose picture can't be loaded: each stops the service with
        // no notification and no time recorded, so the next alarm tries again.
        ServiceController<AlarmNotificationService> failed = startAlarmService();
        TestHost.waitFor(() -> shadowOf(failed.get()).isStoppedBySelf());
        failed.destroy();
        TestHost.catalog(new File("src/test/resources/browse-catalog.json"));
        ServiceController<AlarmNotificationService> noPicture = startAlarmService();
        TestHost.waitFor(() -> shadowOf(noPicture.get()).isStoppedBySelf());
        noPicture.destroy();
        assertEquals(0, notifications.size());
        TestHost.catalog();
        ServiceController<AlarmNotificationService> service = startAlarmService();
        Notification notification = awaitNotification(service);
        assertEquals("com.tunebox.tuner",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("APP_PACKAGE_KEY"));

        // Clearing the first notification means that size() and getNotification afterwards show
        // only what later runs post.
        manager.cancelAll();
        // Worked example: 19 hours after the last notification is short of 20, so the service must
        // stop at once without starting another service or posting. At the 20-hour offset, plus
        // the real time the test has already taken, it posts again.
        DateTimeUtils.setCurrentMillisOffset(TimeUnit.HOURS.toMillis(19));
        service = startAlarmService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(TestHost.app()).peekNextStartedService());
        service.destroy();
        // Waits briefly so that a late post would show up before zero is asserted.
        TestHost.settle(300);
        assertEquals(0, notifications.size());

        DateTimeUtils.setCurrentMillisOffset(TimeUnit.HOURS.toMillis(20));
        assertNotNull(awaitNotification(startAlarmService()));
    }

    /** Starts the service from the alarm's intent, as the system would when the alarm goes off. */
    private ServiceController<AlarmNotificationService> startAlarmService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE));
        // Lets scheduling settle. Exactly one alarm must exist, so each reschedule replaces the
        // alarm instead of adding another.
        TestHost.settle(100);
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmNotificationService.class.getName(), intent.getComponent().getClassName());
        // Created and started with flags 0 and start id 1, as one delivery of the alarm.
        return Robolectric.buildService(AlarmNotificationService.class, intent).create().startCommand(0, 1);
    }

    /** Returns the service's notification; the service stops after posting it. */
    private Notification awaitNotification(ServiceController<AlarmNotificationService> service) {
        // Waits only for the post; the service must already have stopped itself by then.
        // Destroying it keeps the next controller from overlapping with this one.
        TestHost.waitFor(() -> notifications.getNotification(1687) != null);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        return notifications.getNotification(1687);
    }
}
