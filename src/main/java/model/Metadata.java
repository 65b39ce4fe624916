package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "metadata" object of network.json: the planner's mode parameter ("mode_param") and the
 * map's default zoom ("default_zoom").
 */
public final class Metadata
{
    public final JSONObject data;

    public Metadata(String json) throws JSONException
    {
        this.data = new JSONObject(json);
    }

    public float getDefaultZoom()
    {
        return (float) data.optDouble("default_zoom", 4);
    }
}
