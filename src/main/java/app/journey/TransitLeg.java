/*
 * Holds a leg between two stations with its labels, service and mode. It converts the leg to JSON
 * shown on both maps, except that a walking leg is hidden on the svg map and carries the svg
 * cluster instead.
 */
package app.journey;

import stations.StationNameResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransitLeg extends Leg {
    public boolean walking;
    public int svgLeg;
    public String fromLabel;
    public String toLabel;
    /**
     * cluster name used on the svg map when walking
     */
    public String svgCluster;
    public JSONObject service;
    public String mode;

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("from_id", fromId);
            json.put("to_id", toId);
            json.put("is_walking", walking);
            if (walking) {
                json.put("svg_map_show_leg", false);
                json.put("svg_map_cluster", svgCluster);
            } else {
                json.put("svg_map_show_leg", true);
            }
            json.put("geo_map_show_leg", true);
            // Unlike StartLeg, this writes svg_map_leg for walking legs too, using the stored
            // svgLeg value.
            json.put("svg_map_leg", svgLeg);
            json.put("geo_map_leg", geoLeg);
            json.put("stationAtStart", fromId);
            json.put("stationAtEnd", toId);

        } catch (JSONException e) {
            // A JSONException is only printed, and the object built so far is returned.
            e.printStackTrace();
        }

        return json;
    }

    public final String getLocalizedFrom() {
        // Both getters fall back to the raw label when the resolver is disabled.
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
