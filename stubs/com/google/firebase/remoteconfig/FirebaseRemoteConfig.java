// Stand-in for Firebase Remote Config: answers from the defaults the app set; there is no
// server, so fetching never activates new values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        if (values != null) {
            defaults.putAll(values);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Only Number values count here, and getBoolean counts only Boolean.TRUE; the SDK also parses
     * string defaults such as "5" or "true".
     */
    public synchronized long getLong(String key) {
        Object value = defaults.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.TRUE.equals(defaults.get(key));
    }
}
