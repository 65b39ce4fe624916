/*
 * Runnable that places queued marker options, each paired with its JSON description, on a Google
 * map through ClusterStore.addMarker. The placed markers are appended to the shared marker list.
 * The pending list belongs to the caller and is only read here, apart from the clearing in mode 0.
 */
package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import subscription.Logger;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class RouteBatchRunnable implements Runnable {
    public final ClusterStore clusterStore;
    public final MapFragment fragment;
    public final ArrayList pending;
    public final GoogleMap googleMap;
    public final int mapMode;
    public final CopyOnWriteArrayList markers;
    public final int mode;

    public RouteBatchRunnable(ClusterStore clusterStore, MapFragment fragment, ArrayList pending, GoogleMap googleMap, int mapMode, CopyOnWriteArrayList markers, int mode) {
        this.mode = mode;
        this.clusterStore = clusterStore;
        this.fragment = fragment;
        this.pending = pending;
        this.googleMap = googleMap;
        this.mapMode = mapMode;
        this.markers = markers;
    }

    // Mode 0 adds one batch of pending markers and clears it; any other mode adds them all.
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Logger.log("o0", "showAllNetworkRoutes startAdd a batch");
                // If the fragment has no context or is being removed or detached, nothing is added
                // and pending is not cleared, so its pairs stay queued.
                if (fragment.getContext() != null && !fragment.isRemoving() && !fragment.isDetached()) {
                    Iterator it = pending.iterator();
                    while (it.hasNext()) {
                        Pair pair = (Pair) it.next();
                        MarkerOptions markerOptions = (MarkerOptions) pair.getFirst();
                        JSONObject json = (JSONObject) pair.getSecond();
                        ClusterStore.addMarker(googleMap, mapMode, markers, markerOptions, json);
                    }
                    // Clearing after the loop lets the caller refill the same list for the next
                    // batch. An exception from addMarker mid-loop would leave the list uncleared,
                    // with some pairs already on the map.
                    pending.clear();
                }
                Logger.log("o0", "showAllNetworkRoutes endAdd a batch");
                break;
            default:
                Logger.log("o0", "showAllNetworkRoutes startAdd");
                // Same guard as mode 0, but pending keeps its pairs, so running this again would
                // add them a second time.
                if (fragment.getContext() != null && !fragment.isRemoving() && !fragment.isDetached()) {
                    Iterator it = pending.iterator();
                    while (it.hasNext()) {
                        Pair pair = (Pair) it.next();
                        MarkerOptions markerOptions = (MarkerOptions) pair.getFirst();
                        JSONObject json = (JSONObject) pair.getSecond();
                        ClusterStore.addMarker(googleMap, mapMode, markers, markerOptions, json);
                    }
                }
                Logger.log("o0", "showAllNetworkRoutes endAdd");
                break;
        }
    }
}
