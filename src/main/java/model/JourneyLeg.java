package model;

import org.json.JSONObject;

import routing.Cluster;
import routing.MapData;

/**
 * One leg of a journey result: data is the leg's JSON, with "start" and "end" stops ({code,
 * name, geo_lat, geo_long}), "mode" and the service.
 */
public final class JourneyLeg
{
    public final Object data;
    public final int kind;

    public JourneyLeg(JSONObject leg, int kind)
    {
        this.data = leg;
        this.kind = kind;
    }

    public String getId()
    {
        return getFromId() + "-" + getToId();
    }

    public String getFromId()
    {
        return stop("start").optString("code");
    }

    public String getToId()
    {
        return stop("end").optString("code");
    }

    /** The name of the start stop; "" when the leg starts at a place rather than a station. */
    public String getStartName()
    {
        return stop("start").optString("name");
    }

    public String getEndName()
    {
        return stop("end").optString("name");
    }

    public String getStartSubtitle(MapData mapData)
    {
        return getFromLabel(mapData);
    }

    public String getEndSubtitle(MapData mapData)
    {
        return getToLabel(mapData);
    }

    /** The display name of the start station, or the stop's own name off the network. */
    public String getFromLabel(MapData mapData)
    {
        return label(mapData, stop("start"));
    }

    public String getToLabel(MapData mapData)
    {
        return label(mapData, stop("end"));
    }

    /** A leg that can be drawn: both ends have coordinates and it is not a wait. */
    public boolean isDisplayable()
    {
        return stop("start").has("geo_lat") && stop("start").has("geo_long")
                && stop("end").has("geo_lat") && stop("end").has("geo_long")
                && !"WAIT".equals(leg().optString("mode"));
    }

    /** Walking by its mode or by its service's operator code. */
    public boolean isWalking()
    {
        if ("WALK".equals(leg().optString("mode")))
        {
            return true;
        }
        JSONObject service = leg().optJSONObject("service");
        JSONObject operator = service != null ? service.optJSONObject("operator") : null;
        return operator != null && "WALK".equals(operator.optString("code"));
    }

    /** A walk between two stations, as opposed to one to or from a place. */
    public boolean isInterchange()
    {
        return isWalking() && getFromId().length() > 0 && getToId().length() > 0;
    }

    private JSONObject leg()
    {
        return (JSONObject) data;
    }

    private JSONObject stop(String key)
    {
        JSONObject stop = leg().optJSONObject(key);
        return stop != null ? stop : new JSONObject();
    }

    /** A stop's station display name, or its own name off the network. */
    public static String label(MapData mapData, JSONObject stop)
    {
        Cluster cluster = mapData != null ? mapData.getCluster(stop.optString("code")) : null;
        return cluster != null ? cluster.getName() : stop.optString("name");
    }
}
