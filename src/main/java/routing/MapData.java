package routing;

import java.util.ArrayList;
import java.util.LinkedList;

import model.Metadata;

/**
 * The network of the installed map bundle, as NetworkParser reads it from network.json: the
 * services, the clusters (stations) and the links between them.
 */
public final class MapData
{
    public final Metadata config;
    public final Service[] services;
    public final Cluster[] clusters;
    /** Sized from the link count; links that fail to parse leave null slots at the end. */
    public final Link[] links;
    /** The direction suffixes of the link codes; a link's direction indexes this array. */
    public final String[] directions;
    /** Runs of "service,fromIndex,toIndex" hops, one list per stretch of a service. */
    public ArrayList<LinkedList<String>> serviceChains;

    public MapData(Metadata config, int nServices, int nClusters, int nLinks, String[] directions)
    {
        this.config = config;
        this.services = new Service[nServices];
        this.clusters = new Cluster[nClusters];
        this.links = new Link[nLinks];
        this.directions = directions;
    }

    /** The cluster with this code (its name in network.json), or null. */
    public Cluster getCluster(String code)
    {
        for (Cluster cluster : clusters)
        {
            if (cluster != null && cluster.name.equals(code))
            {
                return cluster;
            }
        }
        return null;
    }

    /**
     * The service with this code. A code the network lacks, such as "WALK" or "UNSUPPORTED",
     * gets a service of that name with empty details.
     */
    public Service getService(String code)
    {
        for (Service service : services)
        {
            if (service != null && service.name.equals(code))
            {
                return service;
            }
        }
        return new Service(code);
    }
}
