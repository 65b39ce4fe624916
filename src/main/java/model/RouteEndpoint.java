package model;

import app.citymap.MarkerInfo;
import poi.PoiItem;

/**
 * One end of a journey: a cluster code, and the place of interest or the map marker chosen there.
 */
public final class RouteEndpoint
{
    public final String clusterId;
    public PoiItem poi;
    public MarkerInfo marker;

    public RouteEndpoint(String clusterId)
    {
        this.clusterId = clusterId;
    }
}
