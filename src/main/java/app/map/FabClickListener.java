/*
 * Handles taps on the map screen's floating buttons, with the kind fixed at construction choosing
 * the action: 0 switches to the geo map, 1 starts the get-here flow, and any other value starts
 * step-by-step guidance for the current route. Each path logs an analytics event first. Before
 * switching, the geo path may seed the located station from whichever route end is set. The
 * get-here path either continues at once when location permission is held or asks for fine and
 * coarse location through the fragment's permission launcher.
 */
package app.map;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvovio.analytics.AnalyticsManager;
import model.JourneyLeg;
import com.melvovio.isubway.app.AppFacade;

import ad.bridge.FragmentChecks;
import device.DeviceIds;
import core.AppHolder;
import subscription.Logger;
import model.RouteResult;
import location.LocationHelper;

/**
 * Click listener for the geo map switch, the get-here button and the step-by-step button of {@link MapActionListener}.
 */
public final class FabClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 or 1 takes the default step-by-step
     * branch.
     */
    public final int kind;
    public final MapActionListener fragment;

    public FabClickListener(MapActionListener fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("map_type", "network");
                AnalyticsManager.getInstance().logEvent("MapView_GetHere", bundle);
                Logger.info("i0", "get here tapped");
                Context context = fragment.getContext();
                // Without permission the system request is shown, and the answer goes to the
                // callback registered with the launcher rather than back here.
                if (LocationHelper.hasLocationPermission(context)) {
                    DeviceIds.onLocationGranted(fragment, fragment.mainViewModel, fragment.routeViewModel);
                } else {
                    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    fragment.permissionLauncher.launch(permissions);
                }
                break;
            default:
                // All three must hold: the tap guard allows it, the route screen is active, and a
                // route result exists; otherwise the tap does nothing. The guard is marked before
                // starting.
                if (fragment.mainViewModel.tapGuard.canProceed() && FragmentChecks.isActive(fragment.mainViewModel, "route") && fragment.routeViewModel.getRouteStatus().getValue() != null) {
                    fragment.mainViewModel.tapGuard.markUsed();
                    AppFacade app = (AppFacade) AppHolder.instance.facade;
                    // Only the first leg (index 0) of the route result is handed to step-by-step
                    // guidance.
                    JourneyLeg option = ((RouteResult) fragment.routeViewModel.getRouteStatus().getValue()).getLeg(0);
                    app.startStepByStep(option, false);
                    AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_StartStepByStep", "interaction", "button");
                }
                break;
            // Listed after default, but Java matches case labels regardless of order, and default
            // ends in break, so it cannot fall through into this case.
            case 0:
                Bundle switchBundle = new Bundle();
                switchBundle.putString("switch_to", "geo");
                AnalyticsManager.getInstance().logEvent("MapView_Switch", switchBundle);
                if (fragment.routeViewModel.getMapData().getValue() != null) {
                    // Runs only once map data is loaded. Neither end set asks the map for the
                    // nearest station; only one end set makes it the located station; with both
                    // ends set nothing changes.
                    if (fragment.routeViewModel.getFromStationName() == null && fragment.routeViewModel.getToStationName() == null) {
                        fragment.mapView.getNearestStation();
                    } else if (fragment.routeViewModel.getFromStationName() == null && fragment.routeViewModel.getToStationName() != null) {
                        fragment.mainViewModel.getLocatedStation().setValue(fragment.routeViewModel.getToStationName());
                    } else if (fragment.routeViewModel.getFromStationName() != null && fragment.routeViewModel.getToStationName() == null) {
                        fragment.mainViewModel.getLocatedStation().setValue(fragment.routeViewModel.getFromStationName());
                    }
                }
                // The switch to the geo map happens even when map data is not loaded yet.
                AppFacade app = (AppFacade) AppHolder.instance.facade;
                FloatingActionButton geoFab = fragment.geoFab;
                app.switchToGeoMap(geoFab, false);
        }
    }
}
