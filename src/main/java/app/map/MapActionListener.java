package app.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import model.JourneyLeg;
import com.melvovio.svg.library.MelvovioMapView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.citymap.ActionListener;
import app.citymap.InteractionListener;
import app.citymap.MapLoadListener;
import app.graphics.MarkerIconFactory;
import app.journey.RouteSelectionFragment;
import app.route.Endpoint;
import app.route.MainViewModel;
import app.route.MapAction;
import app.route.RouteSelection;
import app.route.RouteViewModel;
import device.DeviceIds;
import model.RouteEndpoint;
import model.RouteResult;
import subscription.Logger;
import uk.co.mxdata.bostonsubway.R;

/**
 * The network map: the bundle's svg in a {@link MelvovioMapView}, the chosen From and To
 * stations, the route and its legs, and the buttons over the map.
 */
public final class MapActionListener extends Fragment implements ActionListener, InteractionListener, MapLoadListener {

    public static final String TAG = "i0";

    public MainViewModel mainViewModel;
    public RouteViewModel routeViewModel;
    public MelvovioMapView mapView;
    public FloatingActionButton geoFab;
    public View overlayView;
    public View mapContainer;
    public View stationPanel;
    public View headerSpacer;

    /** Asks for location; granted, the nearest station is looked up; refused, it fails as on the geographic map. */
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                if (granted.containsValue(true)) {
                    DeviceIds.onLocationGranted(this, mainViewModel, routeViewModel);
                } else {
                    LocationPermissionCallback.onDenied(this, mainViewModel, routeViewModel);
                }
            });

    /** A route came while the map was paused; it is shown on resume. */
    public boolean refreshPending;
    public boolean paused;
    /** The zoom a located station is shown at; 0 takes the map's default zoom. */
    public float pendingScale;
    /** How the map shows a station the page locates, by station code. */
    public final Map<String, MapFocusMode> focusModes = new HashMap<>();
    /** The From and To codes of the last complete selection. */
    public String requestedRoute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        routeViewModel = new ViewModelProvider(requireActivity()).get(RouteViewModel.class);
        mapView = view.findViewById(R.id.mapview);
        mapContainer = view.findViewById(R.id.map_area);
        overlayView = view.findViewById(R.id.map_overlay);
        stationPanel = view.findViewById(R.id.station_panel);
        headerSpacer = view.findViewById(R.id.header_spacer);
        geoFab = view.findViewById(R.id.geo_fab);

        geoFab.setOnClickListener(new FabClickListener(this, 0));
        view.findViewById(R.id.get_here_button).setOnClickListener(new FabClickListener(this, 1));
        view.findViewById(R.id.route_go_button).setOnClickListener(new FabClickListener(this, 2));

        LifecycleOwner owner = getViewLifecycleOwner();
        mainViewModel.getMapTab().observe(owner, new MapStateObserver(this, 0));
        routeViewModel.getSelection().observe(owner, new MapStateObserver(this, 1));
        mainViewModel.getLocatedStation().observe(owner, new MapStateObserver(this, 2));
        mainViewModel.getLastGeoMapStation().observe(owner, new MapStateObserver(this, 3));
        routeViewModel.getRouteStatus().observe(owner, new MapStateObserver(this, 4));
        mainViewModel.getJsonPayload().observe(owner, new MapStateObserver(this, 5));
        mainViewModel.getMapDebug().observe(owner, new MapStateObserver(this, 6));
        mainViewModel.getStatusBarHeight().observe(owner, new MapStateObserver(this, 7));
        mainViewModel.getLocationState().observe(owner, new MapStateObserver(this, 8));
        mainViewModel.getHalfExpandedRatio().observe(owner, new MapStateObserver(this, 9));
        mainViewModel.getMapUpdateInstalled().observe(owner, new MapStateObserver(this, 10));
        mainViewModel.getStationList().observe(owner, new MapStateObserver(this, 11));
        mainViewModel.getDarkMode().observe(owner, new MapStateObserver(this, 12));
        mainViewModel.getMapAlpha().observe(owner, new MapStateObserver(this, 13));
        mainViewModel.getCardPeekHeight().observe(owner, new MapStateObserver(this, 14));
        mainViewModel.getSheetMaxHeight().observe(owner, new MapStateObserver(this, 15));
        mainViewModel.getSheetState().observe(owner, new MapStateObserver(this, 16));
        mainViewModel.getMapAction().observe(owner, new MapStateObserver(this, 17));

        mapView.setActionListener(this);
        mapView.setInteractionListener(this);
        mapView.loadMap(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (refreshPending) {
            mapView.post(new MapOpenTask(this, 1));
        }
    }

    /** Shows the route on the map: its legs without the walks, stations joined by commas. */
    public void showRoute(RouteResult result) {
        if (result == null || !result.isAvailable()) {
            return;
        }
        if (paused) {
            refreshPending = true;
            return;
        }
        StringBuilder code = new StringBuilder();
        JSONArray legs = result.getLegs();
        for (int i = 0; i < legs.length(); i++) {
            JSONObject leg = legs.optJSONObject(i);
            JourneyLeg info = new JourneyLeg(leg, 1);
            if (info.isWalking() && !info.isInterchange()) {
                continue;
            }
            if (code.length() > 0) {
                code.append(';');
            }
            code.append(info.getFromId());
            JSONArray stops = leg.optJSONArray("intermediate_stops");
            for (int j = 0; stops != null && j < stops.length(); j++) {
                code.append(',').append(stops.optJSONObject(j).optString("code"));
            }
            code.append(',').append(info.getToId());
        }
        mapView.showRoute(code.toString());
    }

    /** Where the map opens: the route, else the From station, else the map's centre. */
    public void openMap() {
        RouteSelection selection = routeViewModel.getSelection().getValue();
        if (routeViewModel.getRouteStatus().getValue() != null) {
            showRoute((RouteResult) routeViewModel.getRouteStatus().getValue());
        } else if (selection != null && selection.start != null) {
            focusModes.put(selection.start.clusterId, MapFocusMode.MAP_OPEN);
            mapView.locateStation(selection.start.clusterId);
        } else {
            mapView.centreMap();
        }
    }

    /** Keeps the buttons over the map clear of the journey sheet. */
    public void updateLayout() {
        Integer peek = (Integer) mainViewModel.getCardPeekHeight().getValue();
        mapContainer.setPadding(0, 0, 0, peek != null ? peek : 0);
    }

    /**
     * Draws the From and To markers, picks the end the next tap sets and, with both ends changed
     * while the journey card is open, has the card ask for the route again (a card that opens
     * asks as it starts).
     */
    public void onSelectionChanged() {
        RouteSelection selection = routeViewModel.getSelection().getValue();
        showMarker(selection.start, false);
        showMarker(selection.finish, true);
        if (selection.start == null) {
            routeViewModel.getEndpointSelection().setValue(Endpoint.FROM);
        } else if (selection.finish == null) {
            routeViewModel.getEndpointSelection().setValue(Endpoint.TO);
        }
        if (selection.start == null || selection.finish == null) {
            requestedRoute = null;
            return;
        }
        String route = selection.start.clusterId + "," + selection.finish.clusterId;
        if (!route.equals(requestedRoute)) {
            requestedRoute = route;
            Fragment card = getParentFragmentManager().findFragmentByTag("route");
            if (card != null) {
                ((RouteSelectionFragment) card).startLoading();
            }
        }
    }

    /** An endpoint chosen off the map has no marker yet: the page locates it and sends one. */
    public void showMarker(RouteEndpoint endpoint, boolean isTo) {
        if (endpoint == null) {
            if (isTo) {
                mapView.toMarker = null;
            } else {
                mapView.fromMarker = null;
            }
            mapView.invalidate();
        } else if (endpoint.marker == null) {
            focusModes.put(endpoint.clusterId, isTo ? MapFocusMode.TO : MapFocusMode.FROM);
            mapView.locateStation(endpoint.clusterId);
        } else {
            int icon = isTo ? R.drawable.icon_circle_end : R.drawable.icon_circle_start;
            Bitmap bitmap = MarkerIconFactory.create(ResourcesCompat.getDrawable(getResources(), icon, null));
            if (isTo) {
                mapView.addToMarker(endpoint.marker, bitmap);
                mapView.addToMarkerToCluster(endpoint.clusterId);
            } else {
                mapView.addFromMarker(endpoint.marker, bitmap);
                mapView.addFromMarkerToCluster(endpoint.clusterId);
            }
        }
    }

    /** A step of the step-by-step guide: its leg is highlighted; a walk or the arrival shows its station, the start the whole route. */
    public void handleMapMessage(JSONObject message) {
        if (message.optBoolean("svg_map_show_leg") && message.has("svg_map_leg")) {
            mapView.highlightLegOnRoute(message.optInt("svg_map_leg"));
        } else if (message.has("svg_map_cluster")) {
            mapView.locateStation(message.optString("svg_map_cluster"));
        } else if (message.optBoolean("is_start_leg")) {
            mapView.returnToRoute();
        }
    }

    /** The page cleared an endpoint: it is taken off the route and is the next one set. */
    @Override
    public void showEndpointPanel(boolean toEndpoint) {
        Endpoint endpoint = toEndpoint ? Endpoint.TO : Endpoint.FROM;
        routeViewModel.clearEndpoint(mainViewModel, endpoint);
        routeViewModel.getEndpointSelection().setValue(endpoint);
    }

    /** A tap on a marker makes its end the one the next station tap changes. */
    @Override
    public void onMarkerTap(boolean isToMarker) {
        routeViewModel.getEndpointSelection().setValue(isToMarker ? Endpoint.TO : Endpoint.FROM);
    }

    @Override
    public void onMapScroll() {
        mainViewModel.getMapAction().setValue(MapAction.ACTION_SCROLL);
    }

    @Override
    public void onMapLoaded() {
        Logger.debug(TAG, "map loaded");
    }

    /** Loads the network data once the page shows the installed bundle, then opens the map. */
    @Override
    public void onMapInitialised(int[] padding) {
        mapView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        if (routeViewModel.getMapData().getValue() == null && getContext() != null) {
            routeViewModel.loadNetworkData(getContext());
        }
        mapView.post(new MapOpenTask(this, 0));
    }

    /** Clearing the page also cleared the markers; the chosen ends get theirs back. */
    @Override
    public void onMapCleared() {
        RouteSelection selection = routeViewModel.getSelection().getValue();
        showMarker(selection.start, false);
        showMarker(selection.finish, true);
    }

    @Override
    public void onLegShown(int leg, JSONObject bounds) {
        Logger.debug(TAG, "leg shown " + leg + " " + bounds);
    }

    @Override
    public void onApiMetadata(String request, String route) {
        Logger.debug(TAG, "api metadata " + request + " " + route);
    }
}
