/*
 * Robolectric tests that drive the home activity's geographic map fragment through its real click
 * and touch handling, then check the markers, polylines, camera and location state it leaves. Each
 * test gets a fresh activity and the network object held by the route view model, and most open
 * the map with openGeoMap, which waits until drawing has finished. The helpers filter the
 * fragment's marker and polyline lists by fields of the JSON attached to each, and build
 * MotionEvent sequences that they dispatch to the map view before idling the main looper so the
 * handlers run. Some tests edit that network object before opening the map, which changes what the
 * fragment draws.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.route.LocationState;
import app.route.MapAction;
import app.route.RouteSelection;
import model.RouteEndpoint;
import routing.Cluster;
import routing.MapData;
import routing.Service;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;
import testing.MapPage;

@RunWith(RobolectricTestRunner.class)
public class GeoMapTest {
    /**
     * Rebuilt before every test by start, so no activity state carries over from one test to the
     * next.
     */
    private HomeActivity activity;
    /**
     * The expected counts come from this object, and station() reads coordinates from it; tests
     * may edit it before opening the map.
     */
    private MapData network;

    @Before
    public void start() throws Exception {
        activity = MapPage.start();
        // The cast and every later use of network rely on the map data already being loaded when
        // MapPage.start returns.
        network = (MapData) activity.routeViewModel.getMapData().getValue();
    }

    @Test
    public void switchDrawsTheNetworkAndSwitchesBackAtTheFocusStation() {
        MapFragment geo = openGeoMap();
        // One polyline per service chain and one visible station marker per cluster.
        assertEquals(network.serviceChains.size(), geo.polylines.size());
        assertEquals(network.clusters.length, markers(geo, "STATION", true).size());
        // Titles wait for a closer zoom.
        assertEquals(0, markers(geo, "TITLE", true).size());
        assertEquals(network.clusters.length, markers(geo, "TITLE", false).size());

        // With the select action pending, one tap on the map consumes it and resets the action to
        // UNDEFINED.
        activity.mainViewModel.getMapAction().setValue(MapAction.ACTION_SELECT);
        tap(mapView(geo), 1);
        assertEquals(MapAction.UNDEFINED, activity.mainViewModel.getMapAction().getValue());

        // The network button closes the geo map; idling lets the fragment removal commit before
        // the tag lookup.
        activity.findViewById(R.id.network_fab).performClick();
        idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("geomap"));
        // The station nearest the middle of the network.
        assertEquals("kendall_mit", activity.mainViewModel.getLastGeoMapStation().getValue());
    }

    @Test
    public void linesOfOneGroupMakeNoInterchangeAndALineWithoutColourIsDrawn() throws Exception {
        // A service whose code is "blue" loses its colour key, and "red" and "green" are given the
        // same group, so together they form one group.
        for (Service service : network.services) {
            if (service.json.optString("code").equals("blue")) {
                service.json.remove("line_background_color");
            } else if (service.json.optString("code").matches("red|green")) {
                service.json.put("group", "subway");
            }
        }
        // Park Street's links all leave it: the Red and Green Lines, one group.
        network.getCluster("park_street").linksIn = new int[0];
        MapFragment geo = openGeoMap();
        assertEquals(network.serviceChains.size(), geo.polylines.size());
        for (Marker marker : markers(geo, "STATION", true)) {
            if (MapFragment.getMarkerJson(marker).optString("id").equals("park_street")) {
                // Only the park_street marker is checked: its lines share one group, so it must
                // not be flagged as an interchange.
                assertFalse(MapFragment.getMarkerJson(marker).optBoolean("interchange"));
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconsForRightToLeftAreMirroredInPlace() {
        BitmapDescriptor leftToRight = ClusterStore.drawableToBitmap(activity, R.drawable.map_route_start);
        Locale locale = Locale.getDefault();
        // Arabic is a right-to-left locale. The icon drawn under it must match, pixel for pixel,
        // the one drawn before the switch.
        Locale.setDefault(new Locale("ar"));
        try {
            assertTrue(leftToRight.bitmap.sameAs(ClusterStore.drawableToBitmap(activity, R.drawable.map_route_start).bitmap));
        } finally {
            // Locale.setDefault is JVM-wide, so the old default is restored even if the assertion
            // throws, which keeps it from leaking into later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void zoomingInShowsTitlesAndWidensLines() {
        MapFragment geo = openGeoMap();
        // Lines start 12 px wide at the zoom the map opens with.
        assertEquals(12.0f, geo.polylines.get(0).getWidth(), 0);
        // Double-taps until mapMode reaches 4; the cap of ten stops the loop if that value is
        // never reached, and the assertion below then fails.
        for (int i = 0; i < 10 && geo.mapMode != 4; i++) {
            tap(mapView(geo), 2);
        }
        assertEquals(4, geo.mapMode);
        assertEquals(network.clusters.length, markers(geo, "TITLE", true).size());
        // At mapMode 4 every title marker is visible and lines are 20 px wide.
        assertEquals(20.0f, geo.polylines.get(0).getWidth(), 0);
    }

    @Test
    public void routeDrawsItsEndsLegsAndFitsTheCamera() {
        MapFragment geo = openGeoMap();
        // The starting zoom is kept so the wait below can tell when the camera has zoomed in to
        // fit the route.
        float networkZoom = geo.googleMap.getCameraPosition().zoom;
        // As a tap on each station does: the card plans the journey offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RouteSelection selection = activity.routeViewModel.copySelection();
        selection.start = new RouteEndpoint("harvard");
        selection.finish = new RouteEndpoint("copley");
        // A fresh copy is set as the value so observers get a new selection instead of seeing an
        // edited old one.
        activity.routeViewModel.getSelection().setValue(selection);
        // Two route polylines, one per leg, plus a closer zoom mark the route as fully drawn.
        Await.until(() -> routeLines(geo).size() == 2 && geo.googleMap.getCameraPosition().zoom > networkZoom);

        List<Marker> ends = markers(geo, "ROUTE", true);
        // The route marker with routetype 1 sits at the start (harvard), and routetype 2 sits at
        // the finish (copley).
        assertEquals(station("harvard"), typed(ends, 1).getPosition());
        assertEquals(station("copley"), typed(ends, 2).getPosition());
        // The change from the Red Line to the Green Line.
        assertEquals(station("park_street"), typed(ends, 7).getPosition());
        // routeLines keeps the fragment's order, so index 0 is the Red Line leg, and its last
        // point must be the change station.
        List<LatLng> red = routeLines(geo).get(0).getPoints();
        assertEquals(station("park_street"), red.get(red.size() - 1));
        LatLng target = geo.googleMap.getCameraPosition().target;
        // The camera's centre longitude lies between the start and the change station, showing the
        // camera was moved to frame the route.
        assertTrue(target.longitude > station("harvard").longitude && target.longitude < station("park_street").longitude);
        assertEquals(View.VISIBLE, geo.getView().findViewById(R.id.geo_route_panel).getVisibility());
        // The panel's text shows below the top buttons and the ad banner over the map.
        int[] text = new int[2];
        int[] banner = new int[2];
        geo.getView().findViewById(R.id.geo_route_summary).getLocationInWindow(text);
        activity.findViewById(R.id.ad_banner).getLocationInWindow(banner);
        assertTrue(text[1] >= banner[1] + activity.findViewById(R.id.ad_banner).getHeight());
        assertTrue(text[1] >= activity.findViewById(R.id.top_menu).getBottom());
    }

    @Test
    public void draggingMovesTheCamera() {
        MapFragment geo = openGeoMap();
        LatLng before = geo.googleMap.getCameraPosition().target;
        View view = mapView(geo);
        // A drag of five events 20 ms apart: DOWN at x 50, MOVEs at 100, 150 and 200, and UP at
        // 200, because Math.min caps i at 3. That gives 150 px east at a constant height.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 50 + Math.min(i, 3) * 50, view.getHeight() / 2f, 0));
        }
        idleMainLooper();
        // 150 px to the east: the map follows the finger, so the camera looks further west.
        LatLng after = geo.googleMap.getCameraPosition().target;
        // Converts the 150 px drag to degrees of longitude: divide by density to get dp, then by
        // the world width of 256·2^zoom dp, then multiply by 360. For example, at density 1 and
        // zoom 10: 150 / 262144 · 360 ≈ 0.206°.
        double degrees = 150 / activity.getResources().getDisplayMetrics().density / (256 * Math.pow(2, geo.googleMap.getCameraPosition().zoom)) * 360;
        assertEquals(before.longitude - degrees, after.longitude, 1e-9);
        // The drag keeps y fixed, so latitude must not change.
        assertEquals(before.latitude, after.latitude, 1e-9);
    }

    @Test
    public void getHereNeedsLocationOnThenMakesTheNearestStationFrom() {
        // Permission is granted but both providers are off, so the lookup has nothing to use and
        // ends in FAILED.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.get_here_button).performClick();
        idleMainLooper();
        assertEquals(LocationState.FAILED, activity.mainViewModel.getLocationState().getValue());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is placed 0.001° north and 0.002° west of kenmore, close enough that kenmore
        // must be the nearest station and becomes the route's start.
        fix.setLatitude(station("kenmore").latitude + 0.001);
        fix.setLongitude(station("kenmore").longitude - 0.002);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity.findViewById(R.id.get_here_button).performClick();
        idleMainLooper();
        assertEquals(LocationState.FOUND, activity.mainViewModel.getLocationState().getValue());
        assertEquals("kenmore", ((RouteSelection) activity.routeViewModel.getSelection().getValue()).start.clusterId);
    }

    @Test
    public void deniedLocationIsRememberedAndFails() {
        deny(openGeoMap().getView().findViewById(R.id.geo_get_here_button));
    }

    @Test
    public void deniedLocationOnTheNetworkMapFailsAsOnTheGeoMap() {
        deny(activity.findViewById(R.id.get_here_button));
    }

    /** Taps get-here and refuses the permission: it fails with its message, and the refusal is kept. */
    private void deny(View getHere) {
        // The click starts a permission request; the test answers it through the activity's own
        // result callback, as the system would.
        getHere.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idleMainLooper();
        assertEquals(LocationState.FAILED, activity.mainViewModel.getLocationState().getValue());
        // The refusal is stored as "neveragain" in the "LOCATION" preferences.
        assertTrue(activity.getSharedPreferences("LOCATION", 0).getBoolean("neveragain", false));
        assertEquals(activity.getString(R.string.location_denied), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idling after the click lets the fragment transaction commit, so the "geomap" tag can be
     * found.
     */
    private MapFragment openGeoMap() {
        activity.findViewById(R.id.geo_fab).performClick();
        idleMainLooper();
        MapFragment geo = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("geomap");
        // Each cluster gets a station marker and a title marker, so ten clusters mean 20 markers.
        // Waiting for that count and for at least one polyline means drawing has finished.
        Await.until(() -> geo.markers.size() == 2 * network.clusters.length && !geo.polylines.isEmpty());
        return geo;
    }

    private static View mapView(MapFragment geo) {
        // The map's own view is the holder's first child, and touch events go to it.
        return ((ViewGroup) geo.getView().findViewById(R.id.geo_map_holder)).getChildAt(0);
    }

    /**
     * Keeps markers whose JSON "type" equals type. When visibleOnly is false, hidden markers count
     * too. The fragment's order is kept.
     */
    private static List<Marker> markers(MapFragment geo, String type, boolean visibleOnly) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : geo.markers) {
            if (type.equals(MapFragment.getMarkerJson(marker).optString("type")) && (marker.isVisible() || !visibleOnly)) {
                found.add(marker);
            }
        }
        return found;
    }

    /**
     * Returns the first marker with the given routetype, and throws an AssertionError naming that
     * type when none matches, so the test fails with a clear message.
     */
    private static Marker typed(List<Marker> routeMarkers, int routeType) {
        for (Marker marker : routeMarkers) {
            if (MapFragment.getMarkerJson(marker).optInt("routetype") == routeType) {
                return marker;
            }
        }
        throw new AssertionError("no route marker of type " + routeType);
    }

    /**
     * Keeps polylines whose JSON has "route" set to true, leaving out the network's lines.
     */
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
        // Each tap is a DOWN, then an UP 50 ms later at the view's centre, and a second tap starts
        // 150 ms after the first.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            long down = time + i * 150;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(down, action == MotionEvent.ACTION_UP ? down + 50 : down, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
                view.dispatchTouchEvent(event);
                // Each event is recycled once dispatched, after the view has handled it.
                event.recycle();
            }
        }
        // Advances the main looper's clock by 500 ms, so callbacks posted with a delay within that
        // window run before the method returns.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private LatLng station(String code) {
        // Turns a station code into the LatLng the map uses, for comparing marker, line and camera
        // positions.
        Cluster cluster = network.getCluster(code);
        return new LatLng(cluster.latitude, cluster.longitude);
    }


}
