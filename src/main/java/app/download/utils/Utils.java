package app.download.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;

import app.download.alarm.AlarmNotificationService;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

import java.util.UUID;

public class Utils {

    private static final String PREF_DEVICE_ID = "DEVICE_ID";

    public interface ExternalPermissionListener {
        void onPermissionGranted();

        void onPermissionRefused();
    }

    /**
     * Asks for the storage permissions the APK downloads need. The listener is called at once when
     * they are already granted, otherwise when the user answers the system prompt.
     */
    public static void checkForExternalStoragePermission(Activity activity, final ExternalPermissionListener listener) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        listener.onPermissionGranted();
                    }

                    @Override
                    public void onDenied(String permission) {
                        listener.onPermissionRefused();
                    }
                });
    }

    public static float convertDpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The secure ANDROID_ID; where the device gives none, a random id made once and kept in the
     * default preferences, so the same id is returned on every start.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String savedId = prefs.getString(PREF_DEVICE_ID, null);
        if (savedId == null) {
            savedId = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, savedId).apply();
        }
        return savedId;
    }

    /**
     * @return the installed package's info, or null when the package is not installed
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Rounds to the nearest half star, e.g. 4.2 gives 4.0, 4.3 gives 4.5 and 4.8 gives 5.0.
     */
    public static double getRoundedRatingsValue(double rating) {
        return Math.round(rating * 2) / 2.0;
    }

    /**
     * Starts AlarmNotificationService about every hour, the first time 15 minutes from now; the
     * service itself decides whether a notification is due. Setting it again replaces the alarm.
     */
    public static void setUpAlarm(Context context) {
        Intent intent = new Intent(context, AlarmNotificationService.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
