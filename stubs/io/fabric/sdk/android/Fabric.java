// Stand-in for the Fabric SDK.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric SDK: logs the kit it is started with, sends nothing.
 */
public class Fabric {

    public static void with(Context context, Crashlytics crashlytics) {
        Log.d("Fabric", "with " + crashlytics);
    }
}
