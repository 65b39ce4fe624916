package testing;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

import remoteconfig.RemoteConfig;

/**
 * Remote-config values for one test, put on top of the app's own defaults (the stand-in has no
 * server to fetch from, and setDefaultsAsync replaces every default), and taken off after it.
 */
public final class RemoteValues extends ExternalResource {

    @SuppressWarnings("unchecked")
    public void set(String key, Object value) {
        RemoteConfig.getInstance();
        try {
            Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
            defaults.setAccessible(true);
            ((Map<String, Object>) defaults.get(FirebaseRemoteConfig.getInstance())).put(key, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's own defaults again, as it sets them. */
    @Override
    protected void after() {
        new RemoteConfig();
    }
}
