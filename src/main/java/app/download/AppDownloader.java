/*
 * Sets up process-wide services when the app starts: time-zone support, Mixpanel identity, crash
 * reporting, logging, Flurry and Facebook event logging. It also stores itself as a static
 * context, records whether it is installed as a system app, and installs a fresh
 * AppMarketConfiguration. Other code reads these through the static getters, which return null
 * until onCreate has run.
 */
package app.download;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.download.utils.AppMarketConfiguration;
import app.download.utils.Utils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

public class AppDownloader extends Application {
    /**
     * True only when FLAG_SYSTEM is set on this app's ApplicationInfo; stays false if the package
     * lookup fails.
     */
    public static boolean IS_SYSTEM;
    private static AppMarketConfiguration configuration = null;
    private static Context context;
    private MixpanelAPI mixpanel;
    private AppEventsLogger logger;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);

        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
        // The same device id serves as the Mixpanel people profile id, the event distinct id and
        // the profile name, so events and profile meet on one device.
        String deviceID = Utils.getDeviceId(AppDownloader.this);
        mixpanel.getPeople().identify(deviceID);
        mixpanel.identify(deviceID);
        mixpanel.getPeople().set("name", deviceID);

        //enable crash reportings
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build());
        Timber.plant(new Timber.HollowTree());
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogLevel(Log.INFO);
        FlurryAgent.init(this, getString(R.string.flurry_api_key));

        // Assigned before the configuration is set, so getContext is already usable by anything
        // that runs from here on.
        context = this;
        checkIsSystem();
        setConfiguration(getAptoideConfiguration());

        //init facebook events logger
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        logger = AppEventsLogger.newLogger(this);

    }

    private void checkIsSystem() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), 0);
            IS_SYSTEM = ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new instance on each call; onCreate stores one of them in the shared static field.
     */
    public AppMarketConfiguration getAptoideConfiguration() {

        return new AppMarketConfiguration();
    }


    public static AppMarketConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(AppMarketConfiguration configuration) {
        AppDownloader.configuration = configuration;
    }


    public AppEventsLogger getFacebookLogger() {
        return logger;
    }

    public MixpanelAPI getMixpanelLogger() {
        return mixpanel;
    }

}
