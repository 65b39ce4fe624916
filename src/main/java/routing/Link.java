package routing;

/**
 * One hop of a service between two clusters, with its cost in minutes. passThru holds the
 * clusters it runs through without stopping.
 */
public final class Link
{
    public final MapData network;
    public final int serviceIndex;
    public final int toClusterIndex;
    public final int fromClusterIndex;
    public final int cost;
    public final int direction;
    public final int[] passThru;

    public Link(MapData network, int serviceIndex, int toClusterIndex, int fromClusterIndex, int cost, int direction, int[] passThru)
    {
        this.network = network;
        this.serviceIndex = serviceIndex;
        this.toClusterIndex = toClusterIndex;
        this.fromClusterIndex = fromClusterIndex;
        this.cost = cost;
        this.direction = direction;
        this.passThru = passThru;
    }
}
