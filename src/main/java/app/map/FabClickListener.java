package app.map;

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
    public final int kind;
    public final MapActionListener fragment;

    public FabClickListener(MapActionListener fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MapActionListener fragment = this.fragment;
        switch (this.kind) {
            case 1:
                int classInit = MapActionListener.classInit;
                fragment.getClass();
                Bundle bundle = new Bundle();
                bundle.putString("map_type", "network");
                AnalyticsManager.getInstance().logEvent("MapView_GetHere", bundle);
                Logger.info("i0", "get here tapped");
                LocationHelper settings = (LocationHelper) LocationHelper.holder.getInstance(fragment.getContext());
                Context context = fragment.getContext();
                settings.getClass();
                if (LocationHelper.hasLocationPermission(context)) {
                    DeviceIds.onLocationGranted(fragment, fragment.mainViewModel, fragment.routeViewModel);
                } else {
                    String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                    fragment.permissionLauncher.launch(permissions);
                }
                break;
            default:
                if (fragment.mainViewModel.tapGuard.canProceed() && FragmentChecks.isActive(fragment.mainViewModel, "route") && fragment.routeViewModel.getRouteStatus().getValue() != null) {
                    fragment.mainViewModel.tapGuard.markUsed();
                    AppFacade app = (AppFacade) AppHolder.instance.facade;
                    JourneyLeg option = ((RouteResult) fragment.routeViewModel.getRouteStatus().getValue()).getLeg(0);
                    ((AppFacade) app).startStepByStep(option, false);
                    AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_StartStepByStep", "interaction", "button");
                }
                break;
            case 0:
                classInit = MapActionListener.classInit;
                fragment.getClass();
                Bundle switchBundle = new Bundle();
                switchBundle.putString("switch_to", "geo");
                AnalyticsManager.getInstance().logEvent("MapView_Switch", switchBundle);
                if (fragment.routeViewModel.getMapData().getValue() != null) {
                    if (fragment.routeViewModel.getFromStationName() == null && fragment.routeViewModel.getToStationName() == null) {
                        fragment.mapView.getNearestStation();
                    } else if (fragment.routeViewModel.getFromStationName() == null && fragment.routeViewModel.getToStationName() != null) {
                        fragment.mainViewModel.getLocatedStation().setValue(fragment.routeViewModel.getToStationName());
                    } else if (fragment.routeViewModel.getFromStationName() != null && fragment.routeViewModel.getToStationName() == null) {
                        fragment.mainViewModel.getLocatedStation().setValue(fragment.routeViewModel.getFromStationName());
                    }
                }
                AppFacade app = (AppFacade) AppHolder.instance.facade;
                FloatingActionButton geoFab = fragment.geoFab;
                ((AppFacade) app).switchToGeoMap(geoFab, false);
        }
    }
}
