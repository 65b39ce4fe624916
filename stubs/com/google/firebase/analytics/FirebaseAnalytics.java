// Stand-in for Firebase Analytics: keeps the names of the events it gets in memory and logs
// events and user properties to logcat; no network.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    // Event names in the order received.
    public final List<String> events = new ArrayList<>();

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        // The setting lives in memory only; the SDK keeps it across app restarts.
        collectionEnabled = enabled;
        Log.d(TAG, "collection " + (enabled ? "enabled" : "disabled"));
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.d(TAG, "dropped (collection disabled): " + name);
            return;
        }
        // Any name is kept; the SDK drops names over 40 characters, names with characters other
        // than letters, digits or underscores, and reserved prefixes such as firebase_.
        events.add(name);
        Log.i(TAG, "event " + name + " " + describe(params == null ? new Bundle() : params));
    }

    public synchronized void setUserProperty(String name, String value) {
        if (!collectionEnabled) {
            Log.d(TAG, "dropped user property (collection disabled): " + name);
            return;
        }
        Log.i(TAG, "user property " + name + "=" + value);
    }

    private static String describe(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }
}
