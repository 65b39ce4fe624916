package ad.bridge;

import com.melvovio.svg.library.MelvovioMapView;

import app.citymap.JsResultCallback;
import app.citymap.MapJsBridge;

/**
 * Main-thread follow-ups of the network map's page, chosen by kind.
 */
public final class CallbackRunnable implements Runnable {

    public final Object owner;
    public final int kind;

    public CallbackRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 26: {
                // The page cleared the map: drop the markers and tell the listener.
                MelvovioMapView view = ((MapJsBridge) owner).mapView;
                view.fromMarker = null;
                view.toMarker = null;
                view.clearInterchangeMarkers();
                if (view.mapLoadListener != null) {
                    view.mapLoadListener.onMapCleared();
                }
                break;
            }
            case 27: {
                // The viewport is set, so the map is ready.
                MelvovioMapView view = ((JsResultCallback) owner).mapView;
                view.setDarkmode(view.isDarkmodeEnabled());
                view.showBackground(view.isShowBackgroundEnabled());
                if (view.mapLoadListener != null) {
                    view.mapLoadListener.onMapLoaded();
                }
                break;
            }
            default:
                break;
        }
    }
}
