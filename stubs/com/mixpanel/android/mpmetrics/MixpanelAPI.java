// Stand-in for the Mixpanel SDK.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Mixpanel SDK: writes identities, people properties and events to the log,
 * sends nothing.
 */
public class MixpanelAPI {

    private static final String TAG = "MixpanelAPI";

    public interface People {
        void identify(String distinctId);

        void set(String property, Object value);
    }

    private final People people = new People() {
        @Override
        public void identify(String distinctId) {
            Log.d(TAG, "people identify " + distinctId);
        }

        @Override
        public void set(String property, Object value) {
            Log.d(TAG, "people set " + property + "=" + value);
        }
    };

    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        // Ignores context and token and returns a new instance on every call, unlike Mixpanel,
        // which keeps one instance per token.
        return new MixpanelAPI();
    }

    public void identify(String distinctId) {
        Log.d(TAG, "identify " + distinctId);
    }

    public People getPeople() {
        return people;
    }

    public void track(String eventName) {
        Log.d(TAG, "track " + eventName);
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
    }

    public void flush() {
        Log.d(TAG, "flush (nothing is queued)");
    }
}
