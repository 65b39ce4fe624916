/*
 * Runnable that adds an unlabelled route marker to a MapFragment, passing a number to
 * addRouteMarker that is chosen by kind.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

public final class PointTask implements Runnable {

    public final int kind;
    public final MapFragment fragment;
    public final LatLng point;

    public PointTask(MapFragment fragment, LatLng point, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.point = point;
    }

    @Override
    public final void run() {
        // Kind 0 gives 6 and kind 1 gives 7. Any other kind, such as the 2 that RouteBuildTask
        // posts, gives 5.
        switch (kind) {
            case 0:
                fragment.addRouteMarker(point, 6, null);
                break;
            case 1:
                fragment.addRouteMarker(point, 7, null);
                break;
            default:
                fragment.addRouteMarker(point, 5, null);
                break;
        }
    }
}
