package app.map;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Restyles the geographic map's markers and lines for its zoom band (MapFragment.mapMode). Each
 * function runs the marker and line updaters' bodies over the fragment's lists on the calling
 * (main) thread, without suspending; its continuation holds the fragment and the iterator while
 * it walks them.
 */
public final class MapStyleUpdater {

    /** Zoomed in (mode 4): large dots, every title shown, wide lines. */
    public static Object updatePrimaryRoute(MapStyleUpdater updater, Object fragment, Continuation completion) {
        PrimaryRouteContinuation state = new PrimaryRouteContinuation(updater, completion);
        state.updater = updater;
        state.fragment = (MapFragment) fragment;
        for (state.iterator = state.fragment.markers.iterator(); state.iterator.hasNext(); ) {
            new StationIconUpdater(state.fragment, (Marker) state.iterator.next(), null).invokeSuspend(Unit.INSTANCE);
        }
        for (state.iterator = state.fragment.polylines.iterator(); state.iterator.hasNext(); ) {
            new RouteLineWidthUpdater(state.fragment, (Polyline) state.iterator.next(), null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }

    /** Leaving the far band (mode 1): shows the markers it hid, titles aside. */
    public static Object updateSecondaryRoute(MapStyleUpdater updater, Object fragment, Continuation completion) {
        SecondaryRouteContinuation state = new SecondaryRouteContinuation(updater, completion);
        state.updater = updater;
        state.fragment = (MapFragment) fragment;
        for (state.iterator = state.fragment.markers.iterator(); state.iterator.hasNext(); ) {
            new MarkerVisibilityUpdater2(state.fragment, (Marker) state.iterator.next(), null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }

    /** Far out (mode 1): only the route's markers stay; normal lines. */
    public static Object refreshFragments(MapStyleUpdater updater, Object fragment, Continuation completion) {
        RoutesContinuation state = new RoutesContinuation(updater, completion);
        state.model = updater;
        state.fragment = (MapFragment) fragment;
        for (state.iterator = state.fragment.markers.iterator(); state.iterator.hasNext(); ) {
            new MarkerVisibilityUpdater(state.fragment, (Marker) state.iterator.next(), null).invokeSuspend(Unit.INSTANCE);
        }
        for (state.iterator = state.fragment.polylines.iterator(); state.iterator.hasNext(); ) {
            new PolylineWidthUpdater(state.fragment, (Polyline) state.iterator.next(), null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }

    /**
     * Middle bands (modes 2 and 3): small dots and normal lines; selected titles show only with
     * selectedTitles (mode 3), otherwise no title does.
     */
    public static Object notifyFragments(MapStyleUpdater updater, Object fragment, boolean selectedTitles, Continuation completion) {
        FetchContinuation state = new FetchContinuation(updater, completion);
        state.model = updater;
        state.fragment = (MapFragment) fragment;
        for (state.iterator = state.fragment.markers.iterator(); state.iterator.hasNext(); ) {
            Marker marker = (Marker) state.iterator.next();
            if (selectedTitles) {
                new MarkerIconUpdater2(state.fragment, marker, null).invokeSuspend(Unit.INSTANCE);
            } else {
                new MarkerIconUpdater(state.fragment, marker, null).invokeSuspend(Unit.INSTANCE);
            }
        }
        for (state.iterator = state.fragment.polylines.iterator(); state.iterator.hasNext(); ) {
            new PolylineWidthUpdater2(state.fragment, (Polyline) state.iterator.next(), null).invokeSuspend(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
