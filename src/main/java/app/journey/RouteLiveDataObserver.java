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
        RouteSelectionFragment f = this.fragment;
        switch (kind) {
            case 0:
                f.updateRoute();
                break;
            case 1:
                // A time from the picker: show it and ask again with it.
                if (Boolean.TRUE.equals(value)) {
                    f.updateTimeStrings();
                    f.startLoading();
                }
                break;
            case 2:
                f.updateRouteTitle();
                break;
            case 3:
            case 4:
                f.updateTimePickerUi();
                break;
            case 5:
                f.dataViewModel.getMapData().removeObserver(this);
                f.bindRouteData();
                break;
            case 6:
                f.updateShimmerVisibility((Float) value);
                break;
            case 7:
                f.updateSheetLayout((Integer) value);
                break;
            default:
                // The first online journey becomes the route shown; none clears it.
                ArrayList results = (ArrayList) value;
                f.dataViewModel.getRouteStatus().setValue(results.isEmpty() ? null : results.get(0));
                break;
        }
    }
}
