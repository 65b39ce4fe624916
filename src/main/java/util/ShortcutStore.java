/*
 * Keeps the user's shortcuts as one JSON array string under ShortcutFavouriteListPref in the
 * ShortcutFavouritePref preferences. loadShortcuts parses that array into a map keyed by entry id.
 * saveShortcuts writes a map's values back through toJson, whose four fields (id, name, stationid,
 * timestamp) are the ones loadShortcuts reads.
 */
package util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.shortcuts.ShortcutEntry;

/**
 * The stored shortcuts.
 */
public final class ShortcutStore {

    /** The user's own shortcuts, by entry id, from the "ShortcutFavouritePref" preferences. */
    public static HashMap<String, ShortcutEntry> loadShortcuts(Context context) {
        HashMap<String, ShortcutEntry> map = new HashMap<>();
        // With nothing stored, the default "[]" parses to an empty array, so an empty map comes
        // back.
        String stored = context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE).getString("ShortcutFavouriteListPref", "[]");
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // A missing field or malformed entry throws JSONException, which ends the loop:
                // entries read before it stay in the map and the rest are dropped.
                ShortcutEntry entry = new ShortcutEntry(json.getString("id"), json.getString("name"), json.getString("stationid"));
                entry.timestamp = json.getLong("timestamp");
                // Entries that share an id collapse to the last one read.
                map.put(entry.id, entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void saveShortcuts(Context context, Map<String, ShortcutEntry> map) {
        JSONArray array = new JSONArray();
        for (ShortcutEntry entry : map.values()) {
            array.put(toJson(entry));
        }
        // The new string replaces the stored list outright, so an entry left out of the map is
        // gone after saving.
        context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE).edit().putString("ShortcutFavouriteListPref", array.toString()).apply();
    }

    public static JSONObject toJson(ShortcutEntry entry) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", entry.id).put("name", entry.name).put("stationid", entry.stationId).put("timestamp", entry.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
