/*
 * One step of a route: a platform reached at a total cost over a link, chained to the previous
 * leg, with the pass-through clusters.
 */
package routing;

import java.util.ArrayList;

public final class RouteLeg
{
    public final RoutePlatform platform;

    public final RouteKey key;

    public final RouteLeg previousLeg;
    public final int cost;
    public final Link link;

    public final ArrayList passThru;

    public RouteLeg(RoutePlatform platform, int cost, Link link, RouteLeg previousLeg, ArrayList passThru)
    {
        this.platform = platform;
        this.cost = cost;
        this.link = link;
        this.previousLeg = previousLeg;
        // The key is built from this leg's own platform and cost, so it always matches them.
        this.key = new RouteKey(platform, cost, this);

        this.passThru = passThru;

    }

    public String toString()
    {
        return (new StringBuilder()).append("{Leg platform:").append(platform).append(" cost:").append(cost).append(" passThru:").append(passThru).append("}").toString();
    }
}
