/*
 * Finds the cheapest route between two named clusters of a parsed MapData. It runs a
 * Dijkstra-style search backwards from the destination along each cluster's linksIn. The open set
 * is the TreeSet keys, ordered by RouteKey (cost, then platform), with legsByPlatform and
 * platforms indexing the same legs by platform string; addLeg and removeLeg keep these in step,
 * and visited holds expanded platforms. Each node is a RoutePlatform, so one cluster on different
 * services or directions is searched separately and switching between them costs a penalty.
 * Results, including the case of no route, go into a static cache shared by all routers.
 */
package routing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import subscription.Logger;

public final class NetworkRouter
{
    /**
     * Left null by the constructor and created afresh by each getRoute, so addLeg and removeLeg
     * only work once getRoute has run.
     */
    public TreeSet   keys;
    public HashSet   platforms;
    public TreeMap   legsByPlatform;
    public HashSet visited;

    public final MapData mapData;

    /**
     * Static and keyed on the two names. It holds the routes of one map, cacheMap, and starts
     * again when a router on another map asks.
     */
    public static final HashMap routeCache = new HashMap();
    /**
     * Compared by reference: a router whose mapData is a different object clears routeCache before
     * using it.
     */
    public static MapData cacheMap;

    public NetworkRouter(MapData map)
    {
        keys             = null;
        platforms        = null;
        legsByPlatform   = null;
        visited          = null;

        mapData = map;
    }

    public void addLeg(RouteLeg routeleg)
    {
        if (keys.contains(routeleg.key))
        {
            Logger.debug("i","already key " + routeleg.key + " present");
        }
        else
        {
            keys.add(routeleg.key);
        }

        String platformKey = routeleg.platform.toString();
        if (platforms.contains(platformKey))
        {
            Logger.debug("i","already platform " + platformKey + " present");
        }
        else
        {
            platforms.add(platformKey);
        }
        // One leg per platform string: a new leg for the same platform replaces the old one here,
        // while the old key stays in keys unless removeLeg ran first.
        legsByPlatform.put(routeleg.platform.toString(), routeleg);
    }

    public RouteLeg getRoute(String origin, String destination)
            throws Exception
    {
        Logger.debug("i", "from: " + origin + ", to: " + destination);

        // Example: origin "A" and destination "B" give "F:AT:B".
        String cacheKey = "F:" + origin + "T:" + destination;
        Logger.debug("i", "getRoute cache key = " + cacheKey);

        if (cacheMap != mapData)
        {
            routeCache.clear();
            cacheMap = mapData;
        }

        // containsKey also matches a cached null, so a pair with no route is not searched again on
        // the same map.
        if (routeCache.containsKey(cacheKey))
        {
            Logger.debug("i","getRoute hit cache, returning cached result");
            return (RouteLeg) routeCache.get(cacheKey);
        }

        RouteLeg mostRecentLeg = null;

        Cluster   originCluster      = mapData.getCluster(origin);
        Cluster   destinationCluster = mapData.getCluster(destination);

        keys           = new TreeSet();
        platforms      = new HashSet();
        legsByPlatform = new TreeMap();
        visited        = new HashSet();

        Logger.debug("i", "getRoute");

        if (originCluster.inactive)
        {
            throw new Exception("origin cluster is marked as in-active");
        }

        if (destinationCluster.inactive)
        {
            throw new Exception("destination cluster is marked as in-active");
        }

        // Put the destination platform on the PQ with a cost of zero
        RoutePlatform destinationPlatform = new RoutePlatform(destinationCluster, null, -1);
        // The destination platform has no service and direction -1; the search starts there
        // because it walks links backwards.
        RouteLeg destinationLeg = new RouteLeg(destinationPlatform, 0, null, null, null);
        addLeg(destinationLeg);

        // Limit index to shut down if stuck in loop
        int stopLimit = (mapData.links.length * mapData.services.length * mapData.directions.length);

        Logger.debug("i", "maxLoops = " + stopLimit);
        int index;
        // Runs at most links × services × directions times, e.g. 100 × 5 × 2 = 1000; if it ends
        // without reaching the origin, the result stays null.
        for (index = 0; index < stopLimit; index++ )
        {
            RouteLeg currentLeg = null;

            if (keys.size() == 0)
            {
                currentLeg = null;
            }
            else
            {
                // The first key of the TreeSet is the lowest-cost open leg, with ties broken by
                // platform order.
                RouteKey chosenKey = (RouteKey)keys.iterator().next();
                currentLeg = chosenKey.leg;
            }

            if (currentLeg == null)
            {
                Logger.warn("i","currentLeg is null, break");

                mostRecentLeg = null;

                break;
            }

            // The leg leaves the open set before its platform is marked visited, so it cannot be
            // chosen again.
            removeLeg(currentLeg);

            visited.add(currentLeg.platform);

            Cluster currentCluster = currentLeg.platform.cluster;
            // The search ends when the origin cluster is popped; the returned leg's previousLeg
            // chain leads from the origin towards the destination.
            if (currentCluster == originCluster)
            {
                mostRecentLeg = currentLeg;
                Logger.debug("i","end index = " + index);
                Logger.debug("i","end cluster [" + currentCluster + "]");
                Logger.debug("i","get route end");

                break;
            }

            if (currentCluster.linksIn == null)
            {
                continue;
            }

            int[] currentClusterLinksInIndices = currentCluster.linksIn;

            for ( int i = 0; i < currentClusterLinksInIndices.length ; i++ )
            {
                Link link = mapData.links[ currentClusterLinksInIndices[i] ];

                // Links with a negative cost are never used.
                if ( link.cost < 0 )
                {
                    continue;
                }

                int     fromClusterIdx = link.fromClusterIndex;
                Cluster fromCluster    = mapData.clusters[fromClusterIdx];

                // Only the destination start leg uses a bare platform (no service, direction -1),
                // so this skips links that start at the destination cluster once it has been
                // expanded.
                RoutePlatform leg1FromPlatform = new RoutePlatform(fromCluster, null, -1);
                if (visited.contains(leg1FromPlatform))
                {
                    continue;
                }

                // Going backwards, the next platform sits at the link's from cluster, on the
                // link's service and direction.
                Cluster toCluster = mapData.clusters[link.fromClusterIndex];
                Service service   = mapData.services[link.serviceIndex];

                int     direction = link.direction;

                RoutePlatform toPlatform  = new RoutePlatform(toCluster, service, direction);

                // Check if leg already visited before proceeding
                if ( visited.contains(toPlatform))
                {
                    continue;
                }

                // Example: arriving on service A in direction 0, a link on service B adds 6 unless
                // A is transfer-free, and staying on A in direction 1 adds 6 unless this cluster
                // ignores direction changes; from the destination leg, whose service is null, no
                // penalty applies.
                int toCost             = link.cost;

                // Changing service or direction adds a penalty, staying on the same service and direction is free
                if ( currentLeg.platform.service != null )
                {
                    boolean changeService   = (toPlatform.service != currentLeg.platform.service);

                    boolean oppositeDirection = (direction != currentLeg.platform.the_direction);

                    // No change of service or direction is allowed at an in-active cluster
                    if (currentLeg.platform.cluster.inactive && (changeService || oppositeDirection))
                    {
                        continue;
                    }

                    boolean ignoreDirChange = currentCluster.ignoreDirChange;

                    if (changeService)
                    {
                        if (! currentLeg.platform.service.isTransferFree() )
                        {
                            toCost += 6;
                        }
                    }
                    else if ((oppositeDirection) && (!ignoreDirChange))
                    {
                        toCost += 6;
                    }
                }

                final ArrayList passThru = new ArrayList();

                final int[] passThruIndexes = link.passThru;

                // The pass-through clusters keep the link's index order in the new leg's list.
                for ( int j=0; j< passThruIndexes.length; j++ )
                {
                    passThru.add( mapData.clusters[passThruIndexes[j]] );
                }

                int toCostTotal = currentLeg.cost + toCost;

                RouteLeg newLeg = new RouteLeg(toPlatform, toCostTotal, link, currentLeg, passThru);
                RouteLeg existing = (RouteLeg)(legsByPlatform.get(toPlatform.toString()));
                // Only a strictly cheaper total replaces a known leg for the same platform; at
                // equal cost the first leg found is kept.
                if ((existing == null) || (existing.cost > toCostTotal))
                {
                    if (existing != null)
                    {
                        removeLeg(existing);
                    }
                    addLeg(newLeg);
                }
            }
        }

        if (mostRecentLeg == null)
        {
            Logger.warn("i","returning null from NetworkRouter getRoute");
        }
        // The result is cached even when it is null.
        routeCache.put(cacheKey, mostRecentLeg);
        return mostRecentLeg;
    }

    public void removeLeg(RouteLeg routeleg)
    {
        // keys is a TreeSet, so contains and remove match by compareTo, meaning the same cost and
        // same platform order, not necessarily the same leg object.
        if (!keys.contains(routeleg.key))
        {
            Logger.debug("i","cannot find " + routeleg.key + " to remove");
        }
        else
        {
            keys.remove(routeleg.key);
        }

        String platformKey = routeleg.platform.toString();
        if (!platforms.contains(platformKey))
        {
            Logger.debug("i","cannot find " + platformKey + " to remove");
        }
        else
        {
            platforms.remove(platformKey);
        }
        legsByPlatform.remove(routeleg.platform.toString());
    }
}
