package app.journey;

import android.view.View;

/**
 * Taps on the journey card: kind 0 the failure view's offline link plans the route offline,
 * kind 1 the refresh icon goes back to leaving now and asks again.
 */
public final class RouteViewClickListener implements View.OnClickListener {
    public final RouteSelectionFragment fragment;
    public final int kind;

    public RouteViewClickListener(RouteSelectionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        fragment.timePickerViewModel.getTimeModeNow().setValue(TimeMode.NOW);
        if (kind == 0) {
            fragment.dataViewModel.calculateRoute();
        } else {
            fragment.updateTimeStrings();
            fragment.startLoading();
        }
    }
}
