/*
 * Runnable that adds one labelled marker to a MapFragment. Its kind picks the marker method and
 * the number passed as that method's second argument.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

public final class MapMarkerTask implements Runnable {

    public final int kind;
    public final MapFragment fragment;
    public final LatLng point;
    public final String label;

    public MapMarkerTask(MapFragment fragment, LatLng point, String label, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.point = point;
        this.label = label;
    }

    @Override
    public final void run() {
        // Kinds 0 and 2 give route marker 1, kind 1 gives POI marker 1, kinds 3 and 5 give route
        // marker 2, and kind 4 gives POI marker 2. RouteBuildTask also posts kind 6, which falls
        // to the default, route marker 7.
        switch (kind) {
            case 0:
                fragment.addRouteMarker(point, 1, label);
                break;
            case 1:
                fragment.addPoiMarker(point, 1, label);
                break;
            case 2:
                fragment.addRouteMarker(point, 1, label);
                break;
            case 3:
                fragment.addRouteMarker(point, 2, label);
                break;
            case 4:
                fragment.addPoiMarker(point, 2, label);
                break;
            case 5:
                fragment.addRouteMarker(point, 2, label);
                break;
            default:
                fragment.addRouteMarker(point, 7, label);
                break;
        }
    }
}
