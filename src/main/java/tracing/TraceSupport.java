package tracing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

import meta.Metadata;

/**
 * Support for the performance traces that the network map's JavaScript starts and stops.
 */
public final class TraceSupport {

    /** Set when the main screen starts; while null, JavaScript traces are off. */
    public static Metadata metadata;

    /** Each key of the object becomes a string entry. */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }
}
