/*
 * Shows the transit network and the current journey on a Google map, and restyles both as the zoom
 * changes. onViewCreated wires the buttons and attaches a child SupportMapFragment. Once
 * onMapReady fires, two LiveData observers drive the rest: the map data frames and draws the
 * network once, and each route status clears the old journey's markers and starts background build
 * tasks for the new one. Markers and polylines carry JSONObject tags, which the zoom-band updaters
 * read in onCameraIdle. Leaving the view records the station nearest the camera centre.
 */
package app.map;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import model.JourneyLeg;
import com.melvovio.isubway.app.AppFacade;
import com.melvovio.isubway.routing.HorizontalRouteSchematicView;
import com.melvovio.isubway.routing.SchematicView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.citymap.BackgroundExecutor;
import app.route.LocationFixCallback;
import app.route.MainViewModel;
import app.route.RouteViewModel;
import device.DeviceIds;
import device.DeviceInfo;
import kotlin.Pair;
import location.LocationHelper;
import poi.PoiItem;
import model.RouteResult;
import routing.Cluster;
import routing.MapData;
import routing.Service;
import uk.co.mxdata.bostonsubway.R;

/**
 * The geographic map: the network's lines, station dots and titles over a Google map, restyled
 * by zoom band (mapMode 1 far, 2 and 3 middle, 4 near), and the current journey on top.
 */
public final class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    /**
     * 48dp converted to pixels once, when the class is initialised; showNetwork uses it as the
     * padding around the whole-network bounds.
     */
    public static final int BOTTOM_MIDDLE_CORNER_DEFAULT_BORDER_PADDING = (int) DeviceInfo.dpToPx(48.0f);

    /**
     * Main-thread handler; showRouteResult posts its view and map work through it, because that
     * work must run on the main thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared ClusterStore instance; addPoiMarker takes its station dot icons from it.
     */
    public final ClusterStore mapMarkers = new ClusterStore();
    public RouteViewModel dataViewModel;
    public MainViewModel mapViewModel;
    public GoogleMap googleMap;
    /**
     * Current zoom band from modeFor, starting at 2 until showNetwork or onCameraIdle sets it;
     * addMarker and addRouteLine read it so new items match the band already on screen.
     */
    public int mapMode = 2;
    /**
     * Copy-on-write lists: each loop over them (showRoute, showRouteResult, the style updaters)
     * walks a snapshot, so items can be removed inside the loop or added meanwhile without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Polyline> polylines = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Marker> markers = new CopyOnWriteArrayList<>();

    private final MapStyleUpdater styleUpdater = new MapStyleUpdater();
    /**
     * One object serves both as the permission result callback and as the map click listener set
     * in onMapReady.
     */
    private final LocationPermissionCallback locationCallback = new LocationPermissionCallback(this);
    /**
     * registerForActivityResult must be called before the fragment is created, which a field
     * initializer satisfies; launching it later from the get-here click is then allowed.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), locationCallback);
    /**
     * Set on the first non-null MapData, so the network is framed and drawn only once per fragment
     * instance even if the LiveData emits again.
     */
    private boolean networkShown;
    /** The journey on the map, for its POI connectors. */
    private JSONObject routeJson;
    /**
     * The journey summary panel: hidden when showRoute clears a journey, shown by showRouteResult.
     */
    private View routePanel;

    /**
     * Casts the tag, so an untagged marker gives null and any other tag type throws
     * ClassCastException; callers here dereference the result, so each marker in markers needs a
     * JSONObject tag.
     */
    public static JSONObject getMarkerJson(Marker marker) {
        return (JSONObject) marker.getTag();
    }

    /**
     * Same contract as getMarkerJson; addRouteLine tags every line it adds.
     */
    public static JSONObject getPolylineJson(Polyline polyline) {
        return (JSONObject) polyline.getTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_geo_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view models are scoped to the activity, so their map data, route status and last
        // geo station are shared with other fragments of that activity.
        mapViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        dataViewModel = new ViewModelProvider(requireActivity()).get(RouteViewModel.class);
        routePanel = view.findViewById(R.id.geo_route_panel);
        FloatingActionButton networkFab = view.findViewById(R.id.network_fab);
        networkFab.setOnClickListener(v -> ((AppFacade) requireActivity()).switchToGeoMap(networkFab, true));
        // With location permission already granted, this goes straight to
        // DeviceIds.onLocationGranted; otherwise it asks for fine and coarse location together,
        // and the answer reaches locationCallback.
        view.findViewById(R.id.geo_get_here_button).setOnClickListener(v -> {
            if (LocationHelper.hasLocationPermission(requireContext())) {
                DeviceIds.onLocationGranted(this, mapViewModel, dataViewModel);
            } else {
                permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        });
        // After recreation the child fragment manager has already restored the map fragment, so it
        // is reused; only when it is absent is one created, and commitNow attaches it
        // synchronously before getMapAsync is called on it.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.geo_map_holder);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.geo_map_holder, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // getMapAsync can answer after the view is gone, and without a view getViewLifecycleOwner
        // would throw IllegalStateException, so the map is ignored.
        if (getView() == null) {
            return;
        }
        googleMap = map;
        map.setOnMapClickListener(locationCallback);
        map.setOnCameraIdleListener(this);
        // The observers are registered only once the map exists, because both handlers draw on
        // googleMap; the view lifecycle owner detaches them when the view is destroyed.
        dataViewModel.getMapData().observe(getViewLifecycleOwner(), data -> showNetwork((MapData) data));
        dataViewModel.getRouteStatus().observe(getViewLifecycleOwner(), result -> showRoute((RouteResult) result));
    }

    /** Leaving: the station nearest the middle of the map becomes the network map's focus. */
    @Override
    public void onDestroyView() {
        // dataViewModel is still null if onViewCreated never ran.
        MapData mapData = dataViewModel != null ? (MapData) dataViewModel.getMapData().getValue() : null;
        if (googleMap != null && mapData != null) {
            LatLng target = googleMap.getCameraPosition().target;
            // This is read before super.onDestroyView, while googleMap still holds the last camera
            // position; if no cluster is found, nothing is stored.
            Cluster focus = LocationFixCallback.nearestCluster(mapData, target.latitude, target.longitude);
            if (focus != null) {
                mapViewModel.getLastGeoMapStation().setValue(focus.name);
            }
        }
        super.onDestroyView();
    }

    // The whole network in view, then its lines and stations drawn in the background.
    private void showNetwork(MapData mapData) {
        // Null map data and any later emission are ignored; see networkShown.
        if (mapData == null || networkShown) {
            return;
        }
        networkShown = true;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Cluster cluster : mapData.clusters) {
            // Hidden and null clusters stay out of the bounds; if none remains, builder.build()
            // throws IllegalStateException, so the data needs at least one visible cluster.
            if (cluster != null && !cluster.hidden) {
                builder.include(new LatLng(cluster.latitude, cluster.longitude));
            }
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), BOTTOM_MIDDLE_CORNER_DEFAULT_BORDER_PADDING));
        // animateCamera runs asynchronously, so this reads the zoom at call time; when the
        // animation ends, onCameraIdle compares the final zoom with this mode and restyles if the
        // band differs.
        mapMode = modeFor(googleMap.getCameraPosition().zoom);
        BackgroundExecutor.getInstance().runInBackground(new RouteDisplayTask(this, 0));
    }

    // Takes the last journey off the map and draws the new one, if any.
    private void showRoute(RouteResult result) {
        // Removing from markers inside this loop works because the copy-on-write iterator walks a
        // snapshot. Journey points and their selected titles (routespecifictitle) are removed;
        // network markers stay.
        for (Marker marker : markers) {
            JSONObject json = getMarkerJson(marker);
            if ("ROUTE".equals(json.optString("type")) || json.optBoolean("routespecifictitle")) {
                markers.remove(marker);
                marker.remove();
            }
        }
        new RouteDisplayTask(this, 1).run();
        routeJson = null;
        routePanel.setVisibility(View.GONE);
        // A null or unavailable result leaves the map with no journey; otherwise build tasks of
        // kinds 0 and 1 start in the background.
        if (result != null && result.isAvailable()) {
            BackgroundExecutor.getInstance().runInBackground(new RouteBuildTask(this, result, 0));
            BackgroundExecutor.getInstance().runInBackground(new RouteBuildTask(this, result, 1));
        }
    }

    private static int modeFor(float zoom) {
        // Zoom 13 and above gives 4, 12 up to 13 gives 3, 9 up to 12 gives 2, and anything below 9
        // gives 1; for example, 12.5 gives 3 and 8.9 gives 1.
        return zoom >= 13 ? 4 : zoom >= 12 ? 3 : zoom >= 9 ? 2 : 1;
    }

    @Override
    public void onCameraIdle() {
        int mode = modeFor(googleMap.getCameraPosition().zoom);
        // Restyling happens only when the band changes, not at every camera stop.
        if (mode == mapMode) {
            return;
        }
        int previous = mapMode;
        mapMode = mode;
        // Coming out of the far band, the markers it hid are shown first, so the new band's pass
        // then sets icons and titles on the full set; going from 1 to 3 runs leaveFarBand, then
        // styleMiddleBand with selected titles.
        if (previous == 1) {
            MapStyleUpdater.leaveFarBand(styleUpdater, this, null);
        }
        if (mode == 4) {
            MapStyleUpdater.styleNearBand(styleUpdater, this, null);
        } else if (mode == 1) {
            MapStyleUpdater.styleFarBand(styleUpdater, this, null);
        } else {
            MapStyleUpdater.styleMiddleBand(styleUpdater, this, mode == 3, null);
        }
    }

    /** Adds a marker under the zoom band's visibility rules (see ClusterStore.addMarker). */
    public void addMarker(MarkerOptions options, JSONObject json) {
        ClusterStore.addMarker(googleMap, mapMode, markers, options, json);
    }

    /**
     * A journey point: 1 start and 2 end (green and red), 5 a stop, 6 and 7 changes (selected
     * dots); a label adds a selected title.
     */
    public void addRouteMarker(LatLng point, int type, String label) {
        // The point marker is added first; a label then adds a separate title marker, which
        // ClusterStore builds as a Pair of options and JSON tag.
        addPoiMarker(point, type, label);
        if (label != null) {
            Pair title = ClusterStore.createTitleMarker(point, label, label, label, true, true, this);
            addMarker((MarkerOptions) title.getFirst(), (JSONObject) title.getSecond());
        }
    }

    /** A journey end at a place: the point alone, the label kept as the marker's title. */
    public void addPoiMarker(LatLng point, int type, String label) {
        JSONObject json = new JSONObject();
        // put throws only for a null key or a non-finite number, and neither can arise with these
        // constant keys and an int value.
        try {
            json.put("type", "ROUTE");
            json.put("routetype", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Types 1 and 2 use the start or end drawable at zIndex 5, above stop dots at 4; any other
        // type takes a station icon, with type 5 passing false as its second argument and other
        // types passing true.
        boolean end = type == 1 || type == 2;
        BitmapDescriptor icon = end ? ClusterStore.drawableToBitmap(requireActivity(), type == 1 ? R.drawable.map_route_start : R.drawable.map_route_end)
                : mapMarkers.getStationIcon(requireContext(), type != 5, 1, null, this);
        addMarker(new MarkerOptions().position(point).icon(icon).anchor(0.5f, 0.5f).zIndex(end ? 5.0f : 4.0f).title(label), json);
    }

    /** Includes the leg's stops in the bounds; with ownLine draws it stop to stop. */
    public void drawLeg(JSONObject leg, int legIndex, LatLngBounds.Builder builder, boolean ownLine) throws JSONException {
        ArrayList<LatLng> points = new ArrayList<>();
        points.add(stopPoint(leg.getJSONObject("start")));
        // intermediate_stops_plus wins over intermediate_stops; with neither, stops is null and
        // the points are just start and end.
        JSONArray stops = leg.has("intermediate_stops_plus") ? leg.getJSONArray("intermediate_stops_plus") : leg.optJSONArray("intermediate_stops");
        for (int i = 0; stops != null && i < stops.length(); i++) {
            points.add(stopPoint(stops.getJSONObject(i)));
        }
        points.add(stopPoint(leg.getJSONObject("end")));
        // Every stop goes into the bounds even when ownLine is false, so the caller can frame the
        // whole journey.
        for (LatLng point : points) {
            builder.include(point);
        }
        if (ownLine) {
            MapData mapData = (MapData) dataViewModel.getMapData().getValue();
            // The colour comes from the leg's embedded service object, else from the service
            // looked up by service_code, else from null when no map data is loaded; walking legs
            // skip this and take walkingColor.
            Service service = leg.has("service") ? new Service(leg.optJSONObject("service"))
                    : mapData != null ? mapData.getService(leg.optString("service_code")) : null;
            addRouteLine(points, new JourneyLeg(leg, 1).isWalking() ? SchematicView.walkingColor : SchematicView.colorOf(service), legIndex);
        }
    }

    private static LatLng stopPoint(JSONObject stop) throws JSONException {
        // getDouble throws JSONException for a missing or non-numeric coordinate, and drawLeg
        // passes it on to its caller.
        return new LatLng(stop.getDouble("geo_lat"), stop.getDouble("geo_long"));
    }

    /** A line of the journey, as wide as the zoom band's route lines. */
    public void addRouteLine(List<LatLng> points, int colour, int legIndex) {
        // The width matches the route widths the band updaters set, 26 in mode 4 and 20 otherwise;
        // zIndex 4 equals that of the stop dots.
        PolylineOptions options = new PolylineOptions().geodesic(true).color(colour).width(mapMode == 4 ? 26.0f : 20.0f)
                .addAll(points).zIndex(4.0f).jointType(2);
        JSONObject json = new JSONObject();
        try {
            // This gives a tag such as {"id":"leg2","route":true}. route true keeps the line
            // visible in showRouteResult and selects the route widths in the band updaters; place
            // connectors pass -1, giving id leg-1.
            json.put("id", "leg" + legIndex);
            json.put("route", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // googleMap calls have to run on the main thread.
        Polyline polyline = googleMap.addPolyline(options);
        polyline.setTag(json);
        polylines.add(polyline);
    }

    /** The route panel: the journey's ends, its minutes and its legs in their colours. */
    public void showRouteSchematic(JSONObject json) throws JSONException {
        // routeJson is stored before any parsing, so addPoiPolyline can still find the journey's
        // ends if a later step throws.
        routeJson = json;
        // leg_list needs at least one leg: an empty list makes getJSONObject(0) throw.
        JSONArray legs = json.getJSONObject("journey").getJSONArray("leg_list");
        MapData mapData = (MapData) dataViewModel.getMapData().getValue();
        String from = new JourneyLeg(legs.getJSONObject(0), 1).getFromLabel(mapData);
        // from is taken from the first leg and to from the last, so with one leg both read the
        // same leg; a missing duration_mins shows as 0 through optInt.
        String to = new JourneyLeg(legs.getJSONObject(legs.length() - 1), 1).getToLabel(mapData);
        ((TextView) routePanel.findViewById(R.id.geo_route_summary)).setText(getString(R.string.geo_route_summary, from, to, json.getJSONObject("journey").optInt("duration_mins")));
        HorizontalRouteSchematicView schematic = routePanel.findViewById(R.id.geo_route_schematic);
        // The schematic reads the legs from the view model, and invalidate forces a redraw with
        // them.
        schematic.setRoute(dataViewModel);
        schematic.invalidate();
    }

    /** A walking connector between a place and the journey's nearer end. */
    public void addPoiPolyline(PoiItem poi) {
        // With no place, or no journey on show (showRoute clears routeJson), there is nothing to
        // connect.
        if (poi == null || routeJson == null) {
            return;
        }
        JSONArray legs = routeJson.optJSONObject("journey").optJSONArray("leg_list");
        // A place matching from_poi_id joins the first leg's start; any other place joins the last
        // leg's end, so with three legs a destination place links to leg_list[2].end.
        JSONObject stop = poi.getId().equals(routeJson.optString("from_poi_id")) ? legs.optJSONObject(0).optJSONObject("start")
                : legs.optJSONObject(legs.length() - 1).optJSONObject("end");
        // The place's coordinates are strings; a non-numeric one makes parseDouble throw
        // NumberFormatException.
        LatLng place = new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude()));
        addRouteLine(Arrays.asList(place, new LatLng(stop.optDouble("geo_lat"), stop.optDouble("geo_long"))), SchematicView.walkingColor, -1);
    }

    /** Shows the route panel and hides the network's lines under the journey (runs in the background). */
    public void showRouteResult(RouteResult result) {
        uiHandler.post(() -> {
            // Only the latest result is drawn: if the view is gone, or the result is no longer the
            // current route status (an identity check), this post does nothing.
            if (getView() == null || result != dataViewModel.getRouteStatus().getValue()) {
                return;
            }
            for (Polyline polyline : polylines) {
                // Lines without route true are hidden, leaving only the journey's lines visible.
                if (!getPolylineJson(polyline).optBoolean("route", false)) {
                    polyline.setVisible(false);
                }
            }
            routePanel.setVisibility(View.VISIBLE);
        });
    }
}
