package results;

import poi.PoiItem;
import routing.Cluster;

/**
 * A station or place offered by the search. stationId is the station a journey to it uses: the
 * station itself, or the one nearest the place.
 */
public final class SearchResult {
    public final String id;
    public final String type;
    public final String name;
    public final String stationId;

    public SearchResult(Cluster cluster) {
        this.id = cluster.name;
        this.type = "cluster";
        this.name = cluster.getName();
        this.stationId = cluster.name;
    }

    public SearchResult(PoiItem poi) {
        this.id = poi.getId();
        this.type = "poi";
        this.name = poi.getName();
        this.stationId = poi.json.optString("cluster");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
