/*
 * A node of the router's search: a cluster, an optional service and a direction number, ordered
 * for the TreeSet and hashed for the visited HashSet.
 */
package routing;

import java.util.Objects;

public final class RoutePlatform
implements Comparable
{
    public final Cluster cluster;
    public final Service service;
    public final int the_direction;

    public RoutePlatform(Cluster cluster, Service service, int direction)
    throws Exception
    {
        // A null cluster is rejected here, so later reads of cluster.name never meet null.
        if (cluster == null)
        {
            throw new Exception("Got a null cluster");
        } else
        {
            this.cluster = cluster;
            this.service = service;
            the_direction = direction;
        }
    }

    /**
     * Orders by cluster name, then by service with null first and names compared, then by
     * direction difference; the same cluster and service with directions 2 and 0 gives 2.
     */
    public int compareWith(RoutePlatform routeplatform)
    {
        if (cluster.name.equals(routeplatform.cluster.name))
        {
            if (service == routeplatform.service)
            {
                return the_direction - routeplatform.the_direction;
            }
            if (service == null)
            {
                return -1;
            }
            if (routeplatform.service == null)
            {
                return 1;
            } else
            {
                return service.name.compareTo(routeplatform.service.name);
            }
        } else
        {
            return cluster.name.compareTo(routeplatform.cluster.name);
        }
    }

    public int compareTo(Object obj)
    {
        return compareWith((RoutePlatform)obj);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RoutePlatform))
        {
            return false;
        } else
        {
            // Equality compares cluster and service by object identity, while compareWith compares
            // their names; hashCode uses the same three fields as equals.
            return cluster == ((RoutePlatform) (obj)).cluster && service == ((RoutePlatform) (obj)).service && the_direction == ((RoutePlatform) (obj)).the_direction;
        }
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(cluster, service, the_direction);
    }

    public String toString()
    {
        return (new StringBuilder()).append("{Platform cluster:").append(cluster.name).append(" service:").append(service != null ? service.name : "null").append(" direction:").append(the_direction).append("}").toString();
    }
}
