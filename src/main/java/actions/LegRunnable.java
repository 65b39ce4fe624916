package actions;

import com.melvovio.svg.library.MelvovioMapView;

import org.json.JSONObject;

import app.citymap.MapEventTask;
import app.citymap.MapJsBridge;

/**
 * The page highlighted one leg of the route: fits the view to the leg and tells the listener.
 */
public final class LegRunnable implements Runnable {

    public final MapJsBridge bridge;
    public final int leg;
    public final JSONObject bounds;

    public LegRunnable(MapJsBridge bridge, int leg, JSONObject bounds) {
        this.bridge = bridge;
        this.leg = leg;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        MelvovioMapView view = bridge.mapView;
        MapEventTask.fitBounds(view, bounds);
        if (view.mapLoadListener != null) {
            view.mapLoadListener.onLegShown(leg, bounds);
        }
    }
}
