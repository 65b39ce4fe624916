package app.map;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Restyles the geographic map's markers and lines for its zoom band (MapFragment.mapMode). Each
 * function runs the marker and line updaters' bodies over the fragment's lists on the calling
 * (main) thread, without suspending.
 */
public final class MapStyleUpdater {

    /** Zoomed in (mode 4): large dots, every title shown, wide lines. */
    public static Object styleNearBand(MapStyleUpdater updater, Object fragment, Continuation completion) {
        MapFragment mapFragment = (MapFragment) fragment;
        for (Marker marker : mapFragment.markers) {
            new StationIconUpdater(mapFragment, marker, null).invokeSuspend(Unit.INSTANCE);
        }
        for (Polyline polyline : mapFragment.polylines) {
            new RouteLineWidthUpdater(mapFragment, polyline, null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }

    /** Leaving the far band (mode 1): shows the markers it hid, titles aside. */
    public static Object leaveFarBand(MapStyleUpdater updater, Object fragment, Continuation completion) {
        MapFragment mapFragment = (MapFragment) fragment;
        for (Marker marker : mapFragment.markers) {
            new NonTitleMarkerRevealer(mapFragment, marker, null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }

    /** Far out (mode 1): only the route's markers stay; normal lines. */
    public static Object styleFarBand(MapStyleUpdater updater, Object fragment, Continuation completion) {
        MapFragment mapFragment = (MapFragment) fragment;
        for (Marker marker : mapFragment.markers) {
            new NonRouteMarkerHider(mapFragment, marker, null).invokeSuspend(Unit.INSTANCE);
        }
        for (Polyline polyline : mapFragment.polylines) {
            new FarBandLineWidthUpdater(mapFragment, polyline, null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }

    /**
     * Middle bands (modes 2 and 3): small dots and normal lines; selected titles show only with
     * selectedTitles (mode 3), otherwise no title does.
     */
    public static Object styleMiddleBand(MapStyleUpdater updater, Object fragment, boolean selectedTitles, Continuation completion) {
        MapFragment mapFragment = (MapFragment) fragment;
        for (Marker marker : mapFragment.markers) {
            if (selectedTitles) {
                new SelectedTitleIconUpdater(mapFragment, marker, null).invokeSuspend(Unit.INSTANCE);
            } else {
                new TitleHidingIconUpdater(mapFragment, marker, null).invokeSuspend(Unit.INSTANCE);
            }
        }
        for (Polyline polyline : mapFragment.polylines) {
            new MiddleBandLineWidthUpdater(mapFragment, polyline, null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
