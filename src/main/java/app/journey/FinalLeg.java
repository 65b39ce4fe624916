/*
 * Holds the last leg of a journey and turns it into JSON that always marks it as the final leg.
 * The leg is shown on the svg map but not the geo map, and both map clusters come from the one
 * cluster value.
 */
package app.journey;

import stations.StationNameResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class FinalLeg extends Leg {
    public boolean walking;
    public String cluster;
    public String label;
    public String latitude;
    public String longitude;

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("from_id", fromId);
            json.put("to_id", toId);
            json.put("is_walking", walking);
            json.put("svg_map_show_leg", true);
            json.put("geo_map_show_leg", false);
            json.put("svg_map_cluster", cluster);
            json.put("geo_map_cluster", cluster);

            json.put("is_final_leg", true);
            json.put("geo_map_latitude", latitude);
            json.put("geo_map_longitude", longitude);
            json.put("geo_map_leg", geoLeg);
            json.put("stationAtStart", fromId);
            json.put("stationAtEnd", toId);

        } catch (JSONException e) {
            // A failed put is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    public final String getLocalizedFrom() {
        // Uses the resolver's name for the label when the resolver is enabled, otherwise the raw
        // label.
        if (StationNameResolver.getInstance().isEnabled())
            return StationNameResolver.getInstance().resolve(label);
        return label;
    }
}
