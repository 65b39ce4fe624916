package app.journey;

import org.json.JSONObject;

/**
 * JSON object created from leg properties
 */
public abstract class Leg {
    public String fromId;
    public boolean active;
    public String toId;
    public int geoLeg;

    /**
     * Every subclass shown writes from_id, to_id and geo_map_leg from these fields.
     */
    public abstract JSONObject toJson();

}
