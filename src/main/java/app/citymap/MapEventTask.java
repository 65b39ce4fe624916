package app.citymap;

import com.melvovio.svg.library.MelvovioMapView;

import org.json.JSONObject;

/**
 * Main-thread follow-ups of the map page's events, chosen by kind: 19 the page is initialised,
 * 20 a route is shown (fit its bounds), 13 the page named its planner calls.
 */
public final class MapEventTask implements Runnable {

    public final int kind;
    public final MapJsBridge bridge;
    public final Object first;
    public final Object second;

    public MapEventTask(int kind, MapJsBridge bridge, Object first, Object second) {
        this.kind = kind;
        this.bridge = bridge;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        MelvovioMapView view = bridge.mapView;
        switch (kind) {
            case 19:
                if (view.mapLoadListener != null) {
                    view.mapLoadListener.onMapInitialised((int[]) first);
                }
                break;
            case 20:
                fitBounds(view, (JSONObject) first);
                break;
            case 13:
                if (view.mapLoadListener != null) {
                    view.mapLoadListener.onApiMetadata((String) first, (String) second);
                }
                break;
            default:
                break;
        }
    }

    /** Centres the view on the box and scales it to fit; a missing box leaves the view. */
    public static void fitBounds(MelvovioMapView view, JSONObject bounds) {
        if (bounds == null) {
            return;
        }
        int left = bounds.optInt("left");
        int top = bounds.optInt("top");
        int right = bounds.optInt("right");
        int bottom = bounds.optInt("bottom");
        view.post(new CentreMapTask(view, top, bottom, left, right, (left + right) / 2, (top + bottom) / 2));
    }
}
