/*
 * Adds one marker to a MapFragment from a Pair of MarkerOptions and its JSON data. Both kinds make
 * the same call, so kind has no effect on the result.
 */
package app.map;

import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

import kotlin.Pair;

/**
 * Runnable to add marker to the map
 */
public final class MarkerAddTask implements Runnable {
    public final int kind;
    public final MapFragment mapFragment;
    /**
     * The first member must be MarkerOptions and the second a JSONObject; otherwise run throws
     * ClassCastException.
     */
    public final Pair markerPair;

    public MarkerAddTask(MapFragment mapFragment, Pair pair, int kind) {
        this.kind = kind;
        this.mapFragment = mapFragment;
        this.markerPair = pair;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                mapFragment.addMarker((MarkerOptions) markerPair.getFirst(), (JSONObject) markerPair.getSecond());
                break;
            default:
                mapFragment.addMarker((MarkerOptions) markerPair.getFirst(), (JSONObject) markerPair.getSecond());
        }
    }
}
