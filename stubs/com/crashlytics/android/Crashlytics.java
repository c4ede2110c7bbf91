// Stand-in for the Crashlytics SDK.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for the Crashlytics SDK: writes the values it is given to the log, sends nothing.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, "setInt " + key + "=" + value);
    }

    @Override
    public String toString() {
        return "Crashlytics(" + core + ")";
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
