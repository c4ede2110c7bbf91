// Stand-in for the Flurry SDK.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry SDK: writes its calls and events to the log, sends nothing.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static void setLogLevel(int level) {
        Log.d(TAG, "setLogLevel " + level);
    }

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }
}
