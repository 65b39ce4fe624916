package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.route.LocationState;
import app.route.MapAction;
import app.route.RouteSelection;
import model.RouteEndpoint;
import model.RouteResult;
import routing.MapData;
import routing.NetworkParser;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class GeoMapTest {
    // Five stations a..e west to east; line x runs a-b-c, line y c-d-e, so c is an interchange.
    private static final String STATIONS = "abcde";
    private HomeActivity activity;
    private MapData network;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        network = new NetworkParser().parse(network().toString());
        activity.routeViewModel.getLocationData().setValue(network);
    }

    @Test
    public void switchDrawsTheNetworkAndSwitchesBackAtTheFocusStation() {
        MapFragment geo = openGeoMap();
        assertEquals(network.serviceChains.size(), geo.polylines.size());
        assertEquals(STATIONS.length(), markers(geo, "STATION", true).size());
        // Titles wait for a closer zoom.
        assertEquals(0, markers(geo, "TITLE", true).size());
        assertEquals(STATIONS.length(), markers(geo, "TITLE", false).size());

        activity.mainViewModel.getMapAction().setValue(MapAction.ACTION_SELECT);
        tap(mapView(geo), 1);
        assertEquals(MapAction.UNDEFINED, activity.mainViewModel.getMapAction().getValue());

        activity.findViewById(R.id.network_fab).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("geomap"));
        assertEquals("c", activity.mainViewModel.getNotifier().getValue());
    }

    @Test
    public void zoomingInShowsTitlesAndWidensLines() {
        MapFragment geo = openGeoMap();
        assertEquals(12.0f, geo.polylines.get(0).getWidth(), 0);
        for (int i = 0; i < 10 && geo.mapMode != 4; i++) {
            tap(mapView(geo), 2);
        }
        assertEquals(4, geo.mapMode);
        assertEquals(STATIONS.length(), markers(geo, "TITLE", true).size());
        assertEquals(20.0f, geo.polylines.get(0).getWidth(), 0);
    }

    @Test
    public void routeDrawsItsEndsLegsAndFitsTheCamera() throws Exception {
        MapFragment geo = openGeoMap();
        float networkZoom = geo.googleMap.getCameraPosition().zoom;
        RouteResult route = activity.routeViewModel.getRoute(new RouteEndpoint("a"), new RouteEndpoint("d"));
        activity.routeViewModel.getRouteStatus().setValue(route);
        await(() -> routeLines(geo).size() == 2 && geo.googleMap.getCameraPosition().zoom > networkZoom);

        List<Marker> ends = markers(geo, "ROUTE", true);
        assertEquals(station(0), typed(ends, 1).getPosition());
        assertEquals(station(3), typed(ends, 2).getPosition());
        // The change at c, where line x gives way to line y.
        assertEquals(station(2), typed(ends, 7).getPosition());
        assertEquals(station(2), routeLines(geo).get(0).getPoints().get(2));
        LatLng target = geo.googleMap.getCameraPosition().target;
        assertTrue(target.longitude > station(0).longitude && target.longitude < station(3).longitude);
        assertEquals(View.VISIBLE, geo.getView().findViewById(R.id.geo_route_panel).getVisibility());
    }

    @Test
    public void getHereNeedsLocationOnThenMakesTheNearestStationFrom() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.get_here_button).performClick();
        idle();
        assertEquals(LocationState.FAILED, activity.mainViewModel.getLocationState().getValue());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(station(3).latitude + 0.01);
        fix.setLongitude(station(3).longitude + 0.02);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity.findViewById(R.id.get_here_button).performClick();
        idle();
        assertEquals(LocationState.FOUND, activity.mainViewModel.getLocationState().getValue());
        assertEquals("d", ((RouteSelection) activity.routeViewModel.getSelection().getValue()).start.clusterId);
    }

    @Test
    public void deniedLocationIsRememberedAndFails() {
        MapFragment geo = openGeoMap();
        geo.getView().findViewById(R.id.geo_get_here_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(LocationState.FAILED, activity.mainViewModel.getLocationState().getValue());
        assertTrue(activity.getSharedPreferences("LOCATION", 0).getBoolean("neveragain", false));
        assertEquals(activity.getString(R.string.location_denied), ShadowToast.getTextOfLatestToast());
    }

    private MapFragment openGeoMap() {
        activity.findViewById(R.id.geo_fab).performClick();
        idle();
        MapFragment geo = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("geomap");
        await(() -> geo.markers.size() == 2 * STATIONS.length() && !geo.polylines.isEmpty());
        return geo;
    }

    private static View mapView(MapFragment geo) {
        return ((ViewGroup) geo.getView().findViewById(R.id.geo_map_holder)).getChildAt(0);
    }

    private static List<Marker> markers(MapFragment geo, String type, boolean visibleOnly) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : geo.markers) {
            if (type.equals(MapFragment.getMarkerJson(marker).optString("type")) && (marker.isVisible() || !visibleOnly)) {
                found.add(marker);
            }
        }
        return found;
    }

    private static Marker typed(List<Marker> routeMarkers, int routeType) {
        for (Marker marker : routeMarkers) {
            if (MapFragment.getMarkerJson(marker).optInt("routetype") == routeType) {
                return marker;
            }
        }
        throw new AssertionError("no route marker of type " + routeType);
    }

    private static List<Polyline> routeLines(MapFragment geo) {
        List<Polyline> found = new ArrayList<>();
        for (Polyline polyline : geo.polylines) {
            if (MapFragment.getPolylineJson(polyline).optBoolean("route")) {
                found.add(polyline);
            }
        }
        return found;
    }

    /** Taps (count 1) or double-taps (count 2) the middle of the view. */
    private static void tap(View view, int count) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            long down = time + i * 150;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(down, action == MotionEvent.ACTION_UP ? down + 50 : down, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static LatLng station(int index) {
        return new LatLng(42.3, -71.3 + index * 0.08);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the background drawing and the main thread run until the condition holds. */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000L);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static JSONObject network() throws Exception {
        JSONArray clusters = new JSONArray();
        for (int i = 0; i < STATIONS.length(); i++) {
            String name = STATIONS.substring(i, i + 1);
            clusters.put(new JSONObject().put("name", name).put("id", name.toUpperCase())
                    .put("geo_lat", station(i).latitude).put("geo_long", station(i).longitude));
        }
        JSONArray services = new JSONArray()
                .put(new JSONObject().put("code", "x").put("name", "X Line").put("line_background_color", "#DA291C"))
                .put(new JSONObject().put("code", "y").put("name", "Y Line").put("line_background_color", "#003DA5"));
        JSONArray links = new JSONArray();
        for (int i = 0; i < STATIONS.length() - 1; i++) {
            String line = i < 2 ? "x" : "y";
            links.put(new JSONObject().put("from", STATIONS.substring(i, i + 1)).put("to", STATIONS.substring(i + 1, i + 2))
                    .put("code", line + ":f").put("reverse-code", line + ":r").put("mins", 3));
        }
        return new JSONObject().put("network", new JSONObject().put("services", services).put("clusters", clusters).put("links", links));
    }
}
