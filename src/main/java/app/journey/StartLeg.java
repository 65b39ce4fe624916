/*
 * Holds the first leg of a journey with its labels, location and service. It serialises the leg to
 * JSON marked as the start leg, always shown on the geo map and hidden on the svg map. The from
 * and to labels are replaced by StationNameResolver names when the resolver is enabled.
 */
package app.journey;

import stations.StationNameResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartLeg extends Leg {
    public boolean walking;
    /**
     * cluster name used on the svg map when walking
     */
    public String cluster;
    public String fromLabel;
    public String mode;
    public String latitude;
    public String longitude;
    public String toLabel;
    public JSONObject service;

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("from_id", fromId);
            json.put("to_id", toId);
            json.put("is_start_leg", true);
            json.put("is_walking", walking);
            // Walking legs carry the svg cluster, and other legs get svg_map_leg 0 instead.
            // svg_map_show_leg is false in both cases.
            if (walking) {
                json.put("svg_map_show_leg", false);
                json.put("svg_map_cluster", cluster);
            } else {
                json.put("svg_map_show_leg", false);
                json.put("svg_map_leg", 0);
            }
            json.put("geo_map_show_leg", true);
            json.put("geo_map_leg", geoLeg);
            json.put("geo_map_latitude", latitude);
            json.put("geo_map_longitude", longitude);
            json.put("stationAtStart", fromId);
            json.put("stationAtEnd", toId);

        } catch (JSONException e) {
            // Errors are only printed, so a partly filled object may be returned.
            e.printStackTrace();
        }

        return json;
    }

    public final String getLocalizedFrom() {
        if (StationNameResolver.getInstance().isEnabled())
            return StationNameResolver.getInstance().resolve(fromLabel);
        return fromLabel;
    }

    public final String getLocalizedTo() {
        if (StationNameResolver.getInstance().isEnabled())
            return StationNameResolver.getInstance().resolve(toLabel);
        return toLabel;
    }
}
