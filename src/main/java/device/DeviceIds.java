package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's own install id and the device's location set-up.
 */
public final class DeviceIds {

    /** A random id made on first use and kept in the preferences. */
    public static String getId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
