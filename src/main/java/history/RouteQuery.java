/*
 * Converts the recents list to and from one JSON array string of {type, id} objects under the
 * "recents" key. saveAll replaces the whole stored list, and loadAll reads it back in stored
 * order.
 */
package history;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One recent search: a station ("cluster", id = its code) or a place ("poi", id = its id). The
 * recents are kept newest first in the "recent_searches" preferences.
 */
public final class RouteQuery {
    public final String type;
    public final Object id;

    public RouteQuery(String type, Object id) {
        this.type = type;
        this.id = id;
    }

    public static ArrayList<RouteQuery> loadAll(Context context) {
        ArrayList<RouteQuery> list = new ArrayList<>();
        // With nothing stored, "[]" yields an empty list.
        String stored = context.getSharedPreferences("recent_searches", Context.MODE_PRIVATE).getString("recents", "[]");
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // Ids are read back as strings whatever type was saved, so a numeric id returns as
                // text.
                list.add(new RouteQuery(entry.getString("type"), entry.getString("id")));
            }
        } catch (JSONException e) {
            // On malformed JSON, the entries parsed before the fault are still returned.
            e.printStackTrace();
        }
        return list;
    }

    public static void saveAll(Context context, List<RouteQuery> list) {
        JSONArray array = new JSONArray();
        try {
            for (RouteQuery query : list) {
                array.put(new JSONObject().put("type", query.type).put("id", query.id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply() writes to disk asynchronously, while the in-memory preferences change at once.
        context.getSharedPreferences("recent_searches", Context.MODE_PRIVATE).edit().putString("recents", array.toString()).apply();
    }
}
