/*
 * Wraps the default SharedPreferences with typed getters and savers over four keys; each save uses
 * apply, which returns before the value reaches disk while later reads in the process already see
 * it. The package list and the suggested apps pass through one shared Gson instance that leaves
 * Bitmap fields out. Missing values come back as an empty list, null or the epoch, depending on
 * the getter.
 */
package app.download.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.download.model.PackageTimestampPair;
import app.download.model.TopChartsCategory;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Values kept in the default SharedPreferences: objects as Gson JSON, times as milliseconds.
 */
public class SharedPrefsUtils {

    private static final String KEY_LAST_NOTIFICATION_TIME = "LAST_NOTIFICATION_TIME";
    private static final String KEY_PACKAGES_TO_INSTALL = "PACKAGES_TO_INSTALL";
    private static final String KEY_SUGGESTED_APPS = "SUGGESTED_APPS";
    private static final String KEY_SUGGESTED_APPS_REFRESH_TIME = "SUGGESTED_APPS_REFRESH_TIME";

    /**
     * Bitmaps (AppSmall's icon) are not stored.
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Checks the field's declared type, so any field typed Bitmap or a subclass is neither
            // written nor read back from JSON.
            return Bitmap.class.isAssignableFrom(f.getDeclaredClass());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No class is excluded whole; only fields are.
            return false;
        }
    }).create();

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return the time of the last recommended-app notification; the epoch when there was none
     */
    public static DateTime getLastNotificationTime(Context context) {
        // A default of 0 makes a missing value read as the epoch, which compares as a very old
        // time.
        return new DateTime(prefs(context).getLong(KEY_LAST_NOTIFICATION_TIME, 0L));
    }

    public static void saveReceivedNotificationTime(Context context) {
        // new DateTime() is the current instant; only its milliseconds are stored.
        prefs(context).edit().putLong(KEY_LAST_NOTIFICATION_TIME, new DateTime().getMillis()).apply();
    }

    /**
     * @return a modifiable list, empty when nothing was saved
     */
    public static List<PackageTimestampPair> getPackagesToInstallList(Context context) {
        String json = prefs(context).getString(KEY_PACKAGES_TO_INSTALL, null);
        if (json == null) {
            // A fresh ArrayList, so callers can add to it and save it back.
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type that erasure would lose, so elements come back as
        // PackageTimestampPair rather than generic maps.
        return gson.fromJson(json, new TypeToken<ArrayList<PackageTimestampPair>>() {
        }.getType());
    }

    public static void savePackagesToInstallList(Context context, List<PackageTimestampPair> packagesToInstall) {
        prefs(context).edit().putString(KEY_PACKAGES_TO_INSTALL, gson.toJson(packagesToInstall)).apply();
    }

    /**
     * @return the cached suggested apps, or null when none were saved
     */
    public static TopChartsCategory getSuggestedApps(Context context) {
        String json = prefs(context).getString(KEY_SUGGESTED_APPS, null);
        return json == null ? null : gson.fromJson(json, TopChartsCategory.class);
    }

    public static void saveSuggestedApps(Context context, TopChartsCategory suggestedApps) {
        prefs(context).edit().putString(KEY_SUGGESTED_APPS, gson.toJson(suggestedApps)).apply();
    }

    /**
     * @return when the suggested apps were last saved, or null when never (a stale cache)
     */
    public static DateTime getSuggestedAppsRefreshTime(Context context) {
        SharedPreferences prefs = prefs(context);
        // contains tells never-saved apart from a stored 0, which a default value alone could not.
        if (!prefs.contains(KEY_SUGGESTED_APPS_REFRESH_TIME)) {
            return null;
        }
        return new DateTime(prefs.getLong(KEY_SUGGESTED_APPS_REFRESH_TIME, 0L));
    }

    public static void saveSuggestedAppsRefreshTime(Context context) {
        // Separate from saveSuggestedApps, so the refresh time only moves when a caller stores it.
        prefs(context).edit().putLong(KEY_SUGGESTED_APPS_REFRESH_TIME, new DateTime().getMillis()).apply();
    }
}
