package routing;

import stations.StationNameResolver;

/**
 * A station of the network. name is its code (the key links use), id its display name.
 */
public final class Cluster
{
    public final MapData network;
    public final String name;
    public final String id;
    public String mapLabel;
    public final double latitude;
    public final double longitude;
    /** Reversing direction here costs nothing extra. */
    public final boolean ignoreDirChange;
    /** No change of service or direction is allowed here. */
    public final boolean inactive;
    public boolean hidden;
    /** Indexes into network.links of the links ending and starting here. */
    public int[] linksIn;
    public int[] linksOut;

    public Cluster(MapData network, String name, String id, double latitude, double longitude, boolean ignoreDirChange, boolean inactive)
    {
        this.network = network;
        this.name = name;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.ignoreDirChange = ignoreDirChange;
        this.inactive = inactive;
    }

    public String getId()
    {
        return id;
    }

    /** The name to show: the map label if it has one, else the id in the user's language. */
    public String getName()
    {
        if (mapLabel != null)
        {
            return mapLabel;
        }
        return id != null ? StationNameResolver.getInstance().getName(id) : name;
    }
}
