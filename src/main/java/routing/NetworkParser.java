/*
 * Turns a JSON network response into a MapData of services, clusters and links, then precomputes
 * the links into and out of each cluster and per-service chains of hops. parse reads the "network"
 * object, or the one nested under msptl_response and server_response. It then makes several passes
 * that depend on each other. Link codes become direction numbers, and service codes lose their
 * last ":" part to become service keys. Clusters are indexed by name, and each link JSON becomes
 * one or two Link objects that refer to services and clusters by array index. Finally the hops are
 * grouped into chains per service and merged with AppConfig.consolidate.
 */
package routing;

import model.Metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import subscription.Logger;
import config.AppConfig;

public final class NetworkParser
{
    /**
     * Maps a service key (the code up to its last ":") to its slot in map.services; filled by the
     * first service pass and used to resolve each link's service.
     */
    public final HashMap serviceIndexes = new HashMap();
    /**
     * Holds the JSON of the first service entry seen for each service key, copied onto the Service
     * objects afterwards.
     */
    public final HashMap serviceJsons   = new HashMap();
    /**
     * Maps a cluster name to its slot in map.clusters; a repeated name keeps the later index here,
     * while both clusters stay in the array.
     */
    public final HashMap clusterIndexes = new HashMap();

    public final MapData parse(String rsp) throws JSONException
    {
        JSONObject json = new JSONObject(rsp);

        JSONObject network = json.optJSONObject("network");

        if (network == null)
        {
            // fall back to the wrapped msptl response
            JSONObject object = json.getJSONObject("msptl_response");
            network           = object.getJSONObject("server_response");
        }

        // All three arrays are required; a missing one makes getJSONArray throw JSONException out
        // of parse.
        JSONArray services = network.getJSONArray("services");
        JSONArray clusters = network.getJSONArray("clusters");
        JSONArray links    = network.getJSONArray("links");
        long      mins;

        // Collects distinct direction codes, the text after the last ":" of each code and
        // reverse-code.
        Set codes = new HashSet();

        // Counts one per code and one per reverse-code, matching the at most two Link objects the
        // later pass can create from each link JSON.
        int     linkCnt = 0;

        // pull out unique link codes
        for (int i = 0; i < links.length(); i++)
        {
            JSONObject linkJson = links.getJSONObject(i);
            try
            {
                // mins is read only as a check here: a link without a numeric mins throws, is
                // printed and skipped, and its codes are neither counted nor collected.
                mins = linkJson.getLong("mins");
                if (linkJson.has("code"))
                {
                    linkCnt++;
                    String code = (String)linkJson.get("code");
                    // With no ":" lastIndexOf gives -1, so the substring starts at 0 and the whole
                    // code is kept; "x:up" becomes "up".
                    code = code.substring(code.lastIndexOf(":") + 1);
                    codes.add(code);
                }

                if (linkJson.has("reverse-code"))
                {
                    linkCnt++;
                    String code = (String)linkJson.get("reverse-code");
                    code = code.substring(code.lastIndexOf(":") + 1);
                    codes.add(code);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                continue;
            }
        }

        // Direction numbers are positions in this array, so they follow the HashSet's iteration
        // order rather than the order in the JSON.
        String[] codesA = (String[])codes.toArray(new String[0]);
        HashMap  codesM = new HashMap();
        for (int i = 0; i < codesA.length; i++)
        {
            // Maps each direction code to its number, which later becomes Link.direction.
            codesM.put(codesA[i], i);
        }

        Set serviceCodes = new HashSet();
        for (int i = 0 ; i < services.length(); i++)
        {
            JSONObject service_json = (JSONObject)services.get(i);
            String     sCode        = (String)service_json.get("code");
            // Keeps everything before the last ":", so "red:up" and "red:down" both give the
            // service key "red"; a code with no ":" is kept whole.
            int idx = sCode.lastIndexOf(":");
            if (idx != -1)
            {
                sCode = sCode.substring(0, idx);
            }
            // The set size is the number of distinct service keys, passed to MapData as the
            // service count.
            serviceCodes.add(sCode);
        }

        JSONObject metadataJson = network.optJSONObject("metadata");

        // A missing metadata object is replaced by an empty one, so Metadata always receives a
        // JSON string.
        if ( metadataJson == null )
        {
            metadataJson = new JSONObject();
        }

        Metadata metadata = new Metadata(metadataJson.toString());

        // MapData gets the distinct service count, the cluster count, the counted link codes and
        // the direction code array; the passes below write into map.services, map.clusters and
        // map.links at indexes below these counts.
        MapData map = new MapData(metadata, serviceCodes.size(), clusters.length(), linkCnt, codesA);

        Set seenCodes = new HashSet();
        for (int i = 0 ; i < services.length(); i++)
        {
            JSONObject service_json = services.getJSONObject(i);
            String     sCode        = service_json.getString("code");
            int idx = sCode.lastIndexOf(":");
            if (idx != -1)
            {
                sCode = sCode.substring(0, idx);
            }

            // Only the first entry for each service key creates a Service; later entries with the
            // same key are ignored.
            if (!seenCodes.contains(sCode))
            {
                // seenCodes.size() before the add hands out 0, 1, 2 in first-seen order; keys
                // "red", "red", "blue" get 0 and 1.
                int index = seenCodes.size();

                map.services[index] = new Service(sCode);

                serviceIndexes.put(sCode, index);
                serviceJsons.put(sCode, service_json);

                seenCodes.add(sCode);
            }
        }

        // A second pass over the recorded keys attaches each service's stored JSON to the Service
        // at its index.
        Set keys = serviceIndexes.keySet();

        Iterator keyIt = keys.iterator();

        while ( keyIt.hasNext() )
        {
            String sCode = (String)keyIt.next();
            JSONObject serviceJson = (JSONObject)serviceJsons.get(sCode);
            int sIndex = (Integer)serviceIndexes.get(sCode);
            map.services[sIndex].json = serviceJson;
        }


        for (int i = 0; i < clusters.length(); i++)
        {
            JSONObject     clusterJson    = (JSONObject)clusters.get(i);
            String         name       = clusterJson.getString("name");
            String         id         = clusterJson.getString("id");
            double         lat        = clusterJson.getDouble("geo_lat");
            double         lon        = clusterJson.getDouble("geo_long");
            // Both flags default to false when the field is absent.
            boolean        ignore_dir = clusterJson.has("ignore_dirn_change") && clusterJson.getBoolean("ignore_dirn_change");
            boolean        in_active  = clusterJson.has("in_active") && clusterJson.getBoolean("in_active");
            Cluster        cluster          = new Cluster(map, name,id, lat, lon, ignore_dir, in_active);
            if (clusterJson.has("map_label"))
            {
                cluster.mapLabel = clusterJson.optString("map_label");
            }
            // Clusters keep their JSON order, so cluster index i is the i-th entry of the clusters
            // array.
            map.clusters[i] = cluster;
            clusterIndexes.put(name, i);
        }

        // Build map.links with service & cluster indexes

        int nextLink = 0;

        // Each link JSON becomes a forward Link and, if it has a reverse-code, a reverse Link; any
        // failure while reading it is logged and the loop goes on with the next link.
        for (int i = 0 ; i < links.length(); i++)
        {
            JSONObject link = (JSONObject) links.get(i);
            try
            {
                mins = link.getLong("mins");
                // A to or from name missing from clusterIndexes gives null, which fails unboxing
                // and sends the link to the catch block; an unknown service key or direction code
                // ends the same way.
                int to   = (Integer)clusterIndexes.get(link.getString("to"));
                int from = (Integer)clusterIndexes.get(link.getString("from"));
                String directionCode = (String)link.get("code");
                directionCode = directionCode.substring(directionCode.lastIndexOf( ":") + 1);
                String linkCode = (String)link.get("code");
                // The service key is the code before its last ":"; a code without ":" gives
                // lastIndexOf -1, substring throws, and the link is skipped.
                int svcIndex = (Integer)serviceIndexes.get(linkCode.substring(0, linkCode.lastIndexOf(":")));

                int direction = (Integer)codesM.get(directionCode);
                int[] passesThru = new int[0];

                if ( link.has("passes_thru") )
                {
                    Logger.debug("e","link has passthru");
                    JSONArray passThruJ = link.optJSONArray("passes_thru");
                    if ( passThruJ != null )
                    {
                        passesThru = new int[passThruJ.length()];
                        Logger.debug("e","link passthru length [" + passThruJ.length() + "]");
                        for ( int x=0;x<passThruJ.length();x++ )
                        {
                            // Each passes_thru entry is a cluster name turned into its cluster
                            // index, keeping the JSON order.
                            passesThru[x] = (Integer)clusterIndexes.get(passThruJ.optString(x));
                        }
                    }
                }
                // nextLink only advances after a store, so stored links are packed from index 0 and any
                // null slots sit at the end.
                map.links[nextLink++] = new Link(map, svcIndex, to, from, (int)mins, direction, passesThru);

                // A reverse-code adds a second Link with to and from swapped. It shares mins with
                // the forward link and passes through the same clusters in reverse order.
                if (link.has("reverse-code"))
                {
                    // If reading the reverse-code fails, the forward Link already stored above
                    // stays in map.links.
                    directionCode = (String)link.get("reverse-code");
                    directionCode = directionCode.substring(directionCode.lastIndexOf( ":") + 1);

                    linkCode = (String)link.get("reverse-code");
                    svcIndex = (Integer)serviceIndexes.get(linkCode.substring(0, linkCode.lastIndexOf(":")));

                    direction = (Integer)codesM.get(directionCode);

                    // Example: passes [2, 5, 9] becomes [9, 5, 2].
                    int[] reversePassesThru = new int[passesThru.length];
                    for ( int x=0;x<passesThru.length;x++ )
                    {
                        reversePassesThru[x] = passesThru[passesThru.length - 1 - x];
                    }
                    // Flip to and from here as its the reverse link
                    map.links[nextLink++] = new Link(map, svcIndex, from, to, (int)mins, direction, reversePassesThru);
                }
            }
            catch (Exception e)
            {
                Logger.error("e","Problem with link " + link, e);
            }

        }

        // pre-cache links in and out for clusters

        for (int i = 0 ; i < map.clusters.length ; i++)
        {
            ArrayList inLinks  = new ArrayList();
            ArrayList outLinks = new ArrayList();

            Cluster cluster = map.clusters[i];
            // For each cluster, scans every stored link and records the map.links indexes that end
            // at it (linksIn) and start from it (linksOut); the router walks linksIn.
            for (int j = 0 ; j < map.links.length ; j++)
            {
                Link link = map.links[j];

                // Null slots left by skipped links are ignored.
                if ( link == null )
                {
                    continue;
                }
                if ( link.toClusterIndex == i )
                {
                    inLinks.add(j);
                }
                if ( link.fromClusterIndex == i )
                {
                    outLinks.add(j);
                }
            }

            if ( inLinks.size() > 0 )
            {
                cluster.linksIn = new int[inLinks.size()];
                for (int j = 0 ; j < inLinks.size() ; j++)
                {
                    cluster.linksIn[j] = (Integer)inLinks.get(j);
                }
            }
            else
            {
                // A cluster with no links still gets an empty array rather than null, plus a
                // warning.
                cluster.linksIn = new int[0];
                Logger.warn("d","cluster [" + cluster.id + "][" + cluster.name + "] has no in links");
            }

            if ( outLinks.size() > 0 )
            {
                cluster.linksOut = new int[outLinks.size()];
                for (int j = 0 ; j < outLinks.size() ; j++)
                {
                    cluster.linksOut[j] = (Integer)outLinks.get(j);
                }
            }
            else
            {
                cluster.linksOut = new int[0];
                Logger.warn("d","cluster [" + cluster.id + "][" + cluster.name + "] has no out links");
            }
        }

        // pre-cache service chains
        // look at all the links in the network
        // determine the unique pairs of clusters that service links connect
        // build a list/set separated by service

        Logger.debug("c","[LL] start service links compute");
        // serviceKeys and linkKeys are filled by AppConfig.addServiceLink; linkKeys entries are
        // read below as comma-separated service, from-cluster index and to-cluster index.
        HashSet serviceKeys = new HashSet();

        Set  linkKeys  = new HashSet();

        Logger.debug("c","[LL] build unique link hashset");

        // build up a list of links as strings
        for ( int i = 0;  i < map.links.length ; i++ )
        {
            Link    link = map.links[i];

            if ( link == null )
            {
                continue;
            }

            Service svc  = map.services[link.serviceIndex];

            // Links on transfer-free services add no hops and so appear in no service chain.
            if ( svc.isTransferFree() )
            {
                continue;
            }

            // we need to pick up the end-points on the hops as well as the mid-points

            int[] passThru = link.passThru;
            // A link with pass-through clusters is split into one hop per leg: from 3 with passes
            // [5, 7] to 9 gives hops 3-5, 5-7 and 7-9.
            if ( passThru.length > 0 )
            {
                int start = link.fromClusterIndex;
                int end = link.toClusterIndex;
                for ( int j=0; j< passThru.length; j++ )
                {
                    end = passThru[j];
                    AppConfig.addServiceLink(serviceKeys, linkKeys, start, end , svc.getKey());
                    start = end;
                }
                // finish with the last leg
                end = link.toClusterIndex;
                AppConfig.addServiceLink(serviceKeys, linkKeys, start, end , svc.getKey());
            }
            else
            {
                AppConfig.addServiceLink(serviceKeys, linkKeys, link.fromClusterIndex, link.toClusterIndex, svc.getKey());
            }
        }

        Logger.debug("c","[LL] build unique link hashset complete");
        Logger.debug("c","[LL] links[" + linkKeys.size() + "]");
        Logger.debug("c","[LL] services[" + serviceKeys.size() + "]");

        // now split the list / set of links by service
        // now for one service split the pairs into sets of contiguous pairs
        // start by taking a place-holders and fill them up
        // if you can't fill any up make a new one
        // when you're done - consolidate until no consolidations happen

        Logger.debug("c","[LL] split links by service");
        ArrayList circuits = new ArrayList();

        Iterator serviceIt = serviceKeys.iterator();
        while ( serviceIt.hasNext() )
        {
            LinkedList linkLL;
            String service = (String)serviceIt.next();
            Logger.debug("c","[LL] check service [" + service + "]");

            ArrayList list = new ArrayList();

            // Gathers this service's hops by comparing the first comma field of every linkKeys
            // entry, so linkKeys is scanned in full once per service.
            Iterator listIt = linkKeys.iterator();
            while ( listIt.hasNext() )
            {
                String string = (String)listIt.next();

                if ( service.equals(string.split(",")[0]) )
                {
                    list.add(string);
                }
            }

            // now list is a list of links on a particular service
            Logger.debug("c","[LL] links on service [" + list.size() + "]");
            Iterator linksIt = list.iterator();

            // service circuits as linked lists, a link goes to the first one it continues, else to a new one
            ArrayList circuitLLs   = new ArrayList();

            while ( linksIt.hasNext() )
            {
                String linkKey = (String)linksIt.next();
                // Field 1 is the from-cluster index and field 2 the to-cluster index.
                int from = Integer.parseInt(linkKey.split(",")[1]);
                int to   = Integer.parseInt(linkKey.split(",")[2]);

                boolean slotted = false;

                for ( int i=0; i < circuitLLs.size() ; i++ )
                {
                    linkLL = (LinkedList)circuitLLs.get(i);
                    String firstKey = (String)linkLL.peekFirst();
                    String lastKey = (String)linkLL.peekLast();
                    if ( firstKey == null || lastKey == null )
                    {
                        continue;
                    }

                    int lastFrom = Integer.parseInt(lastKey.split(",")[1]);
                    int lastTo = Integer.parseInt(lastKey.split(",")[2]);
                    int firstFrom = Integer.parseInt(firstKey.split(",")[1]);
                    int firstTo = Integer.parseInt(firstKey.split(",")[2]);

                    // A hop joins the first chain whose last hop ends where it starts, unless that
                    // last hop is its exact reverse; a chain ending 4-6 takes 6-8, but 6-4 starts
                    // a new chain.
                    if ( ( lastTo == from ) && !( lastFrom == to ) )
                    {
                        linkLL.addLast(linkKey);
                        slotted = true;
                        break;
                        // we are second part of this pair
                    }
                }
                if ( !slotted )
                {
                    // we could not add to an existing list - so create a new one and add it in
                    linkLL = new LinkedList();
                    linkLL.add(linkKey);
                    circuitLLs.add(linkLL);
                }
            }
            // Chain shapes depend on the HashSet iteration order of the hops, since each hop only
            // looks at chains made before it.
            circuits.addAll(circuitLLs);
        }
        Logger.debug("c","[LL] split links by service complete");
        Logger.debug("c","[LL] number of linked lists c[" + circuits.size() + "]");

        // consolidate
        ArrayList o = circuits;
        // consolidate is rerun on its own output until a round returns the same number of chains,
        // so the loop stops at the first round that does not change the count.
        ArrayList c = AppConfig.consolidate(o);

        while ( c.size() != o.size() )
        {
            Logger.debug("c","[LL] Consolidate round start sizes o[" + o.size() + "]c[" + c.size() + "]");
            o = c;
            c = AppConfig.consolidate(o);

            Logger.debug("c","[LL] Consolidate round end sizes o[" + o.size() + "]c[" + c.size() + "]");
        }

        // Holds the LinkedLists of "service,from,to" keys from the last consolidate round.
        map.serviceChains = c;

        Logger.debug("c","[LL] finish service links compute c[" + map.serviceChains.size() + "]s[" + map.services.length + "]");

        return map;
    }
}
