/*
 * Sort key that orders route legs in the router's TreeSet by cost and then by platform, and points
 * back to its leg.
 */
package routing;

public final class RouteKey
implements Comparable
{
    public final int cost;
    public final RoutePlatform platform;
    public final RouteLeg leg;

    public RouteKey(RoutePlatform platform, int cost, RouteLeg leg)
    {
        this.platform = platform;
        this.cost = cost;
        this.leg = leg;
    }

    public int compareTo(Object obj)
    {
        RouteKey key = (RouteKey)obj;
        // Cost 5 against 8 gives -1 and 8 against 5 gives 1; at equal cost the platforms decide,
        // so equal cost and platform order count as one key in a TreeSet.
        return cost != key.cost ? cost >= key.cost ? 1 : -1 : platform.compareWith(key.platform);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RouteKey))
        {
            return false;
        } else
        {
            return cost == ((RouteKey) (obj)).cost && platform.equals(((RouteKey) (obj)).platform);
        }
    }

    public String toString()
    {
        return (new StringBuilder()).append("{Key cost:").append(cost).append(" cluster:").append(platform.cluster.name).append(" service:").append(platform.service != null ? platform.service.name : "").append("}").toString();
    }
}
