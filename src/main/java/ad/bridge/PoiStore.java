package ad.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import poi.PoiItem;

/**
 * The places of interest of the installed bundle: data is pois.json, {"pois": [...]}.
 */
public final class PoiStore
{
    public Object tag = "PoiStore";
    public JSONObject data;

    public PoiStore(int kind)
    {
    }

    /** The place with this id, or null. */
    public PoiItem findPoi(String id)
    {
        JSONArray pois = data != null ? data.optJSONArray("pois") : null;
        if (pois == null)
        {
            return null;
        }
        for (int i = 0; i < pois.length(); i++)
        {
            JSONObject poi = pois.optJSONObject(i);
            if (poi != null && poi.optString("id").equals(id))
            {
                return new PoiItem(poi);
            }
        }
        return null;
    }
}
