/*
 * Decides whether to show a recommended-app notification and then posts it. onStartCommand goes on
 * only when at least 20 whole hours have passed since the last saved notification time.
 * getRecommendedApp then either picks a random package from the cached suggested list and requests
 * its details, or asks for a recommendation when nothing is cached. The results come back as Otto
 * bus events to the @Subscribe methods, which call showNotification or stop the service. Bus
 * registration in onCreate and unregistration in onDestroy tie event delivery to the service's
 * lifetime.
 */
package app.download.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import app.download.R;
import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.AppBig;
import app.download.model.AppSmall;
import app.download.model.TopChartsCategory;
import app.download.rest.resthandlers.GetAppInfoHandler;
import app.download.rest.resthandlers.GetRecommendedAppHandler;
import app.download.ui.activities.ViewAppActivity;
import app.download.utils.AppLogger;
import app.download.utils.SharedPrefsUtils;
import app.download.utils.VersionsUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Hours;

public class AlarmNotificationService extends Service {


    private NotificationManager mNM;
    /**
     * Handed to clients that bind; through ServiceBinder.getService they reach this instance
     * directly.
     */
    private final IBinder mBinder = new ServiceBinder();

    public AlarmNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Without this registration the request handlers' result and error events would never
        // reach the @Subscribe methods below.
        BusProvider.getInstance().register(this);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hoursBetween truncates to whole hours; last notification at 08:00, now 03:59 next day
        // gives 19 and the service stops, at 04:00 it gives 20 and proceeds.
        int hoursAfterFromLastNotification = Hours.hoursBetween(SharedPrefsUtils.getLastNotificationTime(getBaseContext()), new DateTime()).getHours();
        if (hoursAfterFromLastNotification >= 20)
            startRecommendedNotificationProccess();
        else {
            stopSelf();
        }
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);

    }

    private void startRecommendedNotificationProccess() {
        getRecommendedApp();
    }

    private void getRecommendedApp() {
        TopChartsCategory recommendedAppsCategory = SharedPrefsUtils.getSuggestedApps(this);
        // A null category, a null list and an empty list all fall back to requesting a
        // recommendation from the server.
        if (recommendedAppsCategory == null || recommendedAppsCategory.getApplications() == null || recommendedAppsCategory.getApplications().size() == 0) {
            GetRecommendedAppHandler.start(this);
        } else {
            List<AppSmall> recommendedApps = recommendedAppsCategory.getApplications();
            // nextInt(size) gives an index from 0 to size-1; the check above ensures size is at
            // least 1, since nextInt rejects 0.
            AppSmall recommendedApp = recommendedApps.get(new Random().nextInt(recommendedApps.size()));
            GetAppInfoHandler.start(this, recommendedApp.getPackageName());
        }
    }

    /**
     * An answer without an app, or a failed request, stops the service with no notification.
     */
    @Subscribe
    public void onAppInfoReady(OttoEvents.AppInfoReadyEvent event) {
        if (event != null && event.getAppBig() != null) {
            AppBig app = event.getAppBig();
            showNotification(app);
        } else {
            stopSelf();
        }
    }

    /**
     * Handles the recommendation answer the same way onAppInfoReady handles an app-details answer.
     */
    @Subscribe
    public void onRecommendedAppReady(OttoEvents.RecommendedAppReadyEvent event) {
        if (event != null && event.getAppBig() != null) {
            AppBig app = event.getAppBig();
            showNotification(app);
        } else {
            stopSelf();
        }

    }

    /**
     * An error from either request ends the service without posting or saving a time.
     */
    @Subscribe
    public void onAppInfoAPIError(OttoEvents.AppInfoAPIError error) {
        stopSelf();
    }

    @Subscribe
    public void onRecommendedAppAPIError(OttoEvents.RecommendedAppAPIError error) {
        stopSelf();
    }

    /**
     * The Mixpanel event is logged and flushed before the image loads. The service stops after the
     * notification is posted, or when the image fails to load.
     */
    private void showNotification(final AppBig appBig) {
        //Mixpanel
        AppLogger.logEventReceivedRecommendedAppNotification(this, appBig.getPackageName(), appBig.getName());
        AppLogger.flushMixpanel(this);

        // Glide loads the featured image asynchronously and calls onResourceReady once the bitmap
        // is ready. If loading fails, no notification is posted, no time is saved and the service
        // stops.
        Glide.with(this).load(appBig.getFeaturedImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                                             @Override
                                                                             public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                                 // The large icon is the app's own launcher icon,
                                                                                 // while the loaded featured image becomes the
                                                                                 // expanded big picture.
                                                                                 Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);

                                                                                 Intent intent = new Intent();
                                                                                 // An explicit class name ensures the tap opens
                                                                                 // ViewAppActivity in this package.
                                                                                 intent.setClassName(getPackageName(), ViewAppActivity.class.getName());
                                                                                 intent.putExtra("APP_PACKAGE_KEY", appBig.getPackageName());
                                                                                 // NEW_TASK is needed because the activity is
                                                                                 // launched from outside an activity context;
                                                                                 // CLEAR_TOP reuses an existing ViewAppActivity by
                                                                                 // clearing activities above it.
                                                                                 intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                                                                                         Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                                         Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                 intent.setAction(Intent.ACTION_VIEW);
                                                                                 // Both flags tell ViewAppActivity that it was opened
                                                                                 // from the recommended-app notification.
                                                                                 intent.putExtra("OPENED_FROM_NOTIFICATION_KEY", true);
                                                                                 intent.putExtra("OPENED_RECOMMENDED_NOTIFICATION_KEY", true);

                                                                                 // With request code 0 and FLAG_UPDATE_CURRENT, a
                                                                                 // later notification updates this same
                                                                                 // PendingIntent's extras, so the package key always
                                                                                 // points at the newest recommendation.
                                                                                 PendingIntent pIntent = PendingIntent.getActivity(AlarmNotificationService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                                                 // build notification
                                                                                 NotificationCompat.Builder n = new NotificationCompat.Builder(AlarmNotificationService.this)
                                                                                         .setContentTitle("Recommended app for you!")
                                                                                         .setContentText(appBig.getName())
                                                                                         .setSmallIcon(R.drawable.ic_notification)
                                                                                         .setLargeIcon(appIcon)
                                                                                         .setAutoCancel(true)
                                                                                         .setContentIntent(pIntent)
                                                                                         .setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(appBig.getName()).bigPicture(resource));
                                                                                 // Accent color is applied only on Lollipop and
                                                                                 // newer.
                                                                                 if(VersionsUtil.hasLollipop()) {
                                                                                     n.setColor(ContextCompat.getColor(AlarmNotificationService.this, R.color.mainTextColor));
                                                                                 }
                                                                                 NotificationManager notificationManager =
                                                                                         (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                                                 // A fixed id means a newer recommendation replaces
                                                                                 // one still on screen instead of adding a second.
                                                                                 notificationManager.notify(1687, n.build());
                                                                                 // Saved only after posting; this restarts the
                                                                                 // 20-hour window checked in onStartCommand.
                                                                                 SharedPrefsUtils.saveReceivedNotificationTime(getBaseContext());

                                                                                 stopSelf();
                                                                             }

                                                                             @Override
                                                                             public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                                                 // The saved time is left unchanged, so the next
                                                                                 // start may try again at once.
                                                                                 stopSelf();
                                                                             }
                                                                         }
        );
    }

    /**
     * Gives bound clients in this process direct access to the service; getService is
     * package-private.
     */
    public class ServiceBinder extends Binder {
        AlarmNotificationService getService() {
            return AlarmNotificationService.this;
        }
    }
}
