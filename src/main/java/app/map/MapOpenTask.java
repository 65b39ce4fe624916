/*
 * Runs one of two map actions on the fragment, chosen by kind. Kind 0 opens the map at once if
 * network map data is loaded; otherwise it registers a NetworkReadyObserver that opens the map
 * when the data arrives. Any other kind clears the refresh-pending flag and redraws the current
 * route result.
 */
package app.map;

import subscription.Logger;
import model.RouteResult;

/**
 * Runnable to determine where the map opens, or to show the current route again.
 */
public final class MapOpenTask implements Runnable {
    public final int kind;
    public final MapActionListener fragment;

    public MapOpenTask(MapActionListener fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                fragment.refreshPending = false;
                fragment.showRoute((RouteResult) fragment.routeViewModel.getRouteStatus().getValue());
                break;
            case 0:
                Logger.debug("i0", "determineMapOpenPoint");
                // Skipped when the fragment has no activity, because the observer is bound to the
                // fragment's view lifecycle owner.
                if (fragment.getActivity() != null) {
                    if (fragment.routeViewModel.getMapData().getValue() == null) {
                        Logger.debug("i0", "determineMapOpenPoint null network, observe");
                        fragment.routeViewModel.getMapData().observe(fragment.getViewLifecycleOwner(), new NetworkReadyObserver(fragment));
                    } else {
                        Logger.debug("i0", "determineMapOpenPoint network available");
                        fragment.openMap();
                    }
                }
        }
    }
}
