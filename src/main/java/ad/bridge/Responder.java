package ad.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the bundle host's city data: {"cities": [{"name", "label", "im_assets": {"zip"}}]}.
 */
public final class Responder {

    public Responder(int kind) {
    }

    public JSONArray parseCityList(String body) throws JSONException {
        return new JSONObject(body).getJSONArray("cities");
    }

    /** The bundle zip of the first city the host lists. */
    public String parseBundleUrl(String body) throws JSONException {
        return parseCityList(body).getJSONObject(0).getJSONObject("im_assets").getString("zip");
    }
}
