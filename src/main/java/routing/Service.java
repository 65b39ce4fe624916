package routing;

import org.json.JSONObject;

/**
 * A line of the network. name is its code; json holds its entry of network.json (or the service
 * object of an online leg): "name", "description", "mode", "group", "transfer_free", "ignored"
 * and the line colours.
 */
public final class Service
{
    public String name;
    public JSONObject json;

    public Service(String code)
    {
        this.name = code;
        this.json = new JSONObject();
    }

    /** A service described by a leg's service object; its name is the one shown to the user. */
    public Service(JSONObject json)
    {
        this.json = json != null ? json : new JSONObject();
        this.name = this.json.optString("name", this.json.optString("code"));
    }

    /** The key of the service's chains in MapData.serviceChains. */
    public String getKey()
    {
        return name;
    }

    /** Changing from this service costs no change penalty. */
    public boolean isTransferFree()
    {
        return json.optBoolean("transfer_free");
    }

    /** Left out when deciding whether a station is an interchange. */
    public boolean isIgnored()
    {
        return json.optBoolean("ignored");
    }

    /** Services of one group (branches of a line) do not make an interchange; "" if none. */
    public String getGroupName()
    {
        return json.optString("group");
    }

    public boolean isWalk()
    {
        return "WALK".equals(name) || "WALK".equals(json.optString("mode"));
    }

    public String getDescription()
    {
        return json.optString("description", name);
    }
}
