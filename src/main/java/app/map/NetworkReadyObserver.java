/*
 * Opens the map once, on the first non-null MapData, and then removes itself so later data updates
 * do not reopen it. Null values are ignored and leave it registered.
 */
package app.map;

import androidx.lifecycle.Observer;

import subscription.Logger;
import routing.MapData;

/**
 * Observer to trigger {@link MapActionListener#openMap} once network data is available.
 */
public final class NetworkReadyObserver implements Observer {
    public final MapActionListener fragment;

    public NetworkReadyObserver(MapActionListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        MapData mapData = (MapData) value;
        if (mapData != null) {
            Logger.debug("i0", "determineMapOpenPoint network now available");
            fragment.openMap();
            fragment.routeViewModel.getMapData().removeObserver(this);
        }
    }
}
