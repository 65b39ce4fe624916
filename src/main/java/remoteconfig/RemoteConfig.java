/*
 * Wraps the Firebase remote config singleton. The constructor registers the shipped defaults, so
 * reads return them until a fetch activates server values. getInstance builds one shared wrapper
 * on first use. Each fetch activates the new values and then calls the registered listeners, plus
 * an optional one-off listener. The typed getters read straight from Firebase and return whatever
 * values are active at the time of the call.
 */
package remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import subscription.Logger;

/**
 * The app's remote settings, with the defaults it ships. Listeners hear of every fetch.
 */
public final class RemoteConfig {

    public static boolean debugMode;
    private static RemoteConfig instance;

    public final List<RemoteConfigListener> listeners = new ArrayList<>();
    public final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

    public RemoteConfig() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("ad_interstitial_backoff_seconds", 60L);
        defaults.put("ad_admob_banner_id", "banner");
        defaults.put("ad_adaptive_banners_enabled", false);
        defaults.put("ad_admob_adaptive_banner_id", "adaptive_banner");
        defaults.put("ad_admob_interstitial_id", "interstitial");
        defaults.put("ad_interstitial_blended_mode", false);
        defaults.put("melvovio_migration_phase", 0L);
        defaults.put("melvovio_migration_popup_trigger", "");
        config.setDefaultsAsync(defaults);
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /** Fetches and activates, then tells every listener. */
    public void fetch() {
        fetchAndNotify(null);
    }

    /** As fetch, and tells the given listener once as well. */
    public void fetchAndNotify(final RemoteConfigListener once) {
        // The completion listener runs whether the fetch succeeds or fails, so listeners are told
        // even when no new values arrived and must read the current values rather than assume a
        // change.
        config.fetchAndActivate().addOnCompleteListener(task -> {
            if (debugMode) {
                Logger.log("c", "remote config fetched");
            }
            // Iterating over a copy lets a listener add or remove listeners while it is being
            // notified, without a concurrent-modification failure.
            for (RemoteConfigListener listener : new ArrayList<>(listeners)) {
                listener.onConfigUpdated();
            }
            if (once != null) {
                once.onConfigUpdated();
            }
        });
    }

    public long getLong(String key) {
        return config.getLong(key);
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public boolean getBoolean(String key) {
        return config.getBoolean(key);
    }
}
