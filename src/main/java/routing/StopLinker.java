package routing;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the gap between two stops of an online leg with the stations the network runs through,
 * so the leg can be drawn along the line.
 */
public final class StopLinker
{
    /**
     * Appends to out, in travel order, the clusters on the fewest-hop path of links from
     * earlierCode to laterCode, both ends left out. Nothing is added when either code is unknown
     * or no path exists.
     */
    public static void addLinks(MapData mapData, JSONArray out, String laterCode, String earlierCode) throws JSONException
    {
        Cluster from = mapData.getCluster(earlierCode);
        Cluster to = mapData.getCluster(laterCode);
        if (from == null || to == null || from == to)
        {
            return;
        }
        int start = indexOf(mapData, from);
        int end = indexOf(mapData, to);
        int[] previous = new int[mapData.clusters.length];
        Arrays.fill(previous, -1);
        previous[start] = start;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty() && previous[end] == -1)
        {
            int current = queue.poll();
            for (int linkIndex : mapData.clusters[current].linksOut)
            {
                Link link = mapData.links[linkIndex];
                if (previous[link.toClusterIndex] == -1)
                {
                    previous[link.toClusterIndex] = current;
                    queue.add(link.toClusterIndex);
                }
            }
        }
        if (previous[end] == -1)
        {
            return;
        }
        LinkedList<Cluster> between = new LinkedList<>();
        for (int i = previous[end]; i != start; i = previous[i])
        {
            between.addFirst(mapData.clusters[i]);
        }
        for (Cluster cluster : between)
        {
            JSONObject stop = new JSONObject();
            stop.put("code", cluster.name);
            stop.put("geo_lat", cluster.latitude);
            stop.put("geo_long", cluster.longitude);
            out.put(stop);
        }
    }

    private static int indexOf(MapData mapData, Cluster cluster)
    {
        for (int i = 0; i < mapData.clusters.length; i++)
        {
            if (mapData.clusters[i] == cluster)
            {
                return i;
            }
        }
        return -1;
    }
}
