package poi;

import org.json.JSONObject;

/**
 * A place of interest from pois.json: {"id", "name", "geo_lat", "geo_long", "cluster"}, where
 * "cluster" is the code of the nearest station.
 */
public final class PoiItem
{
    public final JSONObject json;

    public PoiItem(JSONObject json)
    {
        this.json = json;
    }

    public String getId()
    {
        return json.optString("id");
    }

    public String getName()
    {
        return json.optString("name");
    }

    public String getLatitude()
    {
        return json.optString("geo_lat");
    }

    public String getLongitude()
    {
        return json.optString("geo_long");
    }
}
