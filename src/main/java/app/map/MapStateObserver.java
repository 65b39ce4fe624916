/*
 * One Observer class serves many LiveData streams of MapActionListener, and kind says which stream
 * it is on. The changed value is cast to the type that stream carries, so pairing a kind with the
 * wrong stream throws ClassCastException. Most branches call updateLayout and then refresh the
 * buttons or the route overlay through NetworkMapViews. Other branches pass the value to the map
 * view, to showRoute or to handleMapMessage. The rest resize the header spacer, reload the map,
 * bind the station list or clear the route.
 */
package app.map;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import org.json.JSONObject;

import app.route.MainViewModel;
import app.route.MapAction;
import app.route.RouteSelection;
import app.citymap.BackgroundExecutor;
import tasks.BoundsFitTask;
import subscription.Logger;
import model.RouteEndpoint;
import model.RouteResult;
import device.DeviceInfo;

/**
 * Generic Observer for UI updates which respond to ViewModel changes.
 * Delegates to {@link MapActionListener}.
 */
public final class MapStateObserver implements Observer {
    public final MapActionListener fragment;
    /**
     * Cases 0 to 15 and 17 have their own branches; 16 and any other value take the default button
     * refresh.
     */
    public final int kind;

    public MapStateObserver(MapActionListener fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                fragment.updateLayout();
                NetworkMapViews.updateRouteOverlay(fragment.getResources(), fragment.mainViewModel, fragment.routeViewModel, fragment.overlayView, fragment.mapContainer);
                break;
            case 1:
                fragment.onSelectionChanged();
                break;
            case 2:
                String stationName = (String) value;
                Logger.debug("i0", "nearest station changed to [" + stationName + "] (locateStation)");
                // The station is recorded with PAN focus before it is located.
                fragment.focusModes.put(stationName, MapFocusMode.PAN);
                // The selection must already hold a value. It is changed in place and then set
                // again so that its observers are notified of the new start.
                RouteSelection selection = fragment.routeViewModel.getSelection().getValue();
                selection.start = new RouteEndpoint(stationName);
                fragment.routeViewModel.getSelection().setValue(selection);
                fragment.mapView.locateStation(stationName);
                break;
            case 3:
                String lastSeenStation = (String) value;

                Logger.debug("i0", "getLastSeenGeoMapStation [" + lastSeenStation + "] (locateStation)");
                fragment.mapView.locateStation(lastSeenStation);
                break;
            case 4:
                RouteResult routeResult = (RouteResult) value;

                fragment.showRoute(routeResult);
                break;
            case 5:
                JSONObject message = (JSONObject) value;
                fragment.handleMapMessage(message);
                break;
            case 6:
                // Unboxing throws NullPointerException if the stream emits null.
                boolean debugEnabled = (Boolean) value;
                fragment.mapView.toggleDebug(debugEnabled);
                // This switch is process-wide and affects every WebView in the app, not just this
                // map.
                WebView.setWebContentsDebuggingEnabled(debugEnabled);
                break;
            case 7:
                int inset = (Integer) value;
                ViewGroup.LayoutParams params = fragment.headerSpacer.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
                // The height is the inset plus 32 dp in pixels, truncated to int. For example, an
                // inset of 24 px with 32 dp equal to 64 px gives 88.
                layoutParams.height = (int) (inset + DeviceInfo.dpToPx(32.0F));
                fragment.headerSpacer.setLayoutParams(layoutParams);
                break;
            case 8:
                fragment.updateLayout();
                NetworkMapViews.updateButtons(fragment.getResources(), fragment.mainViewModel, fragment.geoFab, fragment.mapContainer, false);
                break;
            case 9:
                fragment.updateLayout();
                NetworkMapViews.updateRouteOverlay(fragment.getResources(), fragment.mainViewModel, fragment.routeViewModel, fragment.overlayView, fragment.mapContainer);
                break;
            case 10:
                Logger.debug("i0", "getMapUpdateInstalledTrigger called in MapFragment");
                // The map is reloaded at once. The bounds fit runs on the background executor, and
                // only while the fragment still has a context.
                fragment.mapView.loadMap(fragment);
                if (fragment.getContext() != null) {
                    MainViewModel viewModel = fragment.mainViewModel;
                    Context context = fragment.getContext();
                    BackgroundExecutor.getInstance().runInBackground(new BoundsFitTask(12, viewModel, context));
                }
                break;
            case 11:
                // Nothing happens until both a context and a station list exist; updateLayout runs
                // only after binding.
                if (fragment.getContext() != null && fragment.mainViewModel.getStationList().getValue() != null) {
                    NetworkMapViews.bindStationList(fragment.stationPanel, (String) fragment.mainViewModel.getStationList().getValue(), fragment.getContext(), fragment.routeViewModel, fragment.mainViewModel, fragment.mapContainer);
                    fragment.updateLayout();
                }
                break;
            case 12:
                // The style is applied before layout and buttons are refreshed, so both see the
                // new style.
                NetworkMapViews.applyMapStyle(fragment.mapContainer, fragment.mainViewModel);
                fragment.updateLayout();
                NetworkMapViews.updateButtons(fragment.getResources(), fragment.mainViewModel, fragment.geoFab, fragment.mapContainer, false);
                break;
            case 13:
                NetworkMapViews.applyOverlayStyle(fragment.overlayView, fragment.mainViewModel, fragment.getResources());
                break;
            case 14:
                fragment.updateLayout();
                break;
            case 15:
                fragment.updateLayout();
                break;
            case 17:
                // A cleared end takes the route off the map; the page's map:clear puts back the markers still chosen.
                if (value == MapAction.ACTION_CLEAR) {
                    fragment.routeViewModel.getRouteStatus().setValue(null);
                    fragment.mapView.clearAllOverlays();
                    // Handled once, so that a new view of the map does not clear again.
                    fragment.mainViewModel.getMapAction().setValue(MapAction.UNDEFINED);
                }
                break;
            // Also reached by kind 16.
            default:
                fragment.updateLayout();
                NetworkMapViews.updateButtons(fragment.getResources(), fragment.mainViewModel, fragment.geoFab, fragment.mapContainer, false);
        }
    }
}
