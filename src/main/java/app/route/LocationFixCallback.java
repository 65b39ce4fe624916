package app.route;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import routing.Cluster;
import routing.MapData;

/**
 * Takes a location fix (kind 15, "get here"): the nearest station becomes the focus station,
 * which the network map makes the From station. No fix or no network sets FAILED.
 */
public final class LocationFixCallback implements OnSuccessListener<Location> {

    public final MainViewModel viewModel;
    public final MapData mapData;

    public LocationFixCallback(MainViewModel viewModel, Activity activity, MapData mapData, int kind) {
        this.viewModel = viewModel;
        this.mapData = mapData;
    }

    @Override
    public final void onSuccess(Location location) {
        Cluster nearest = location == null || mapData == null ? null : nearestCluster(mapData, location.getLatitude(), location.getLongitude());
        if (nearest == null) {
            viewModel.getLocationState().setValue(LocationState.FAILED);
            return;
        }
        viewModel.getLocationState().setValue(LocationState.FOUND);
        viewModel.getLocatedStation().setValue(nearest.name);
    }

    /** The shown station closest to the point (great-circle distance), or null if none. */
    public static Cluster nearestCluster(MapData mapData, double latitude, double longitude) {
        Cluster nearest = null;
        double best = Double.MAX_VALUE;
        for (Cluster cluster : mapData.clusters) {
            if (cluster == null || cluster.hidden) {
                continue;
            }
            double dLat = Math.toRadians(cluster.latitude - latitude);
            double dLng = Math.toRadians(cluster.longitude - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(cluster.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
            if (a < best) {
                best = a;
                nearest = cluster;
            }
        }
        return nearest;
    }
}
