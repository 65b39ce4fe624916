package app.journey;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

/**
 * The journey card's observers, by kind: 0 map data (route), 1 a committed time, 2 the route
 * result, 3 and 4 the time texts, 5 the first map data, 6 the sheet's slide offset, 7 the
 * sheet's state, 8 the online results.
 */
public final class RouteLiveDataObserver implements Observer {
    public final RouteSelectionFragment fragment;
    public final int kind;

    public RouteLiveDataObserver(RouteSelectionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                fragment.updateRoute();
                break;
            case 1:
                // A time from the picker: show it and ask again with it.
                if (Boolean.TRUE.equals(value)) {
                    fragment.updateTimeStrings();
                    fragment.startLoading();
                }
                break;
            case 2:
                fragment.updateRouteTitle();
                break;
            case 3:
            case 4:
                fragment.updateTimePickerUi();
                break;
            case 5:
                fragment.dataViewModel.getMapData().removeObserver(this);
                fragment.bindRouteData();
                break;
            case 6:
                fragment.updateShimmerVisibility((Float) value);
                break;
            case 7:
                fragment.updateSheetLayout((Integer) value);
                break;
            default:
                // The first online journey becomes the route shown; none clears it.
                ArrayList results = (ArrayList) value;
                fragment.dataViewModel.getRouteStatus().setValue(results.isEmpty() ? null : results.get(0));
                break;
        }
    }
}
