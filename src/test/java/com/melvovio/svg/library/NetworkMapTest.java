/*
 * Exercises MelvovioMapView, the WebView that shows the network map inside HomeActivity.
 * ZoomingWebView replaces Robolectric's WebView shadow: it gives the view a scale that zoomBy
 * multiplies, and it records every evaluated script. Each test plays both sides of the page. It
 * reads the scripts the view sends and answers through MapJsBridge.jsonHandler with JSON events
 * such as station taps, route bounds and clears. The camera test drives scaleToBoundingBox and
 * panAlongPath directly, after setting the map size by hand.
 */
package com.melvovio.svg.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.citymap.MapJsBridge;
import app.citymap.PanAlongPathTask;
import app.route.RouteSelection;
import model.RouteEndpoint;
import model.RouteResult;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;
import testing.MapPage;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkMapTest.ZoomingWebView.class)
public class NetworkMapTest {
    /**
     * Declared as a public field so that JUnit applies the rule around each test.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** Robolectric's WebView has no zoom; this one keeps a scale as a page would. */
    @Implements(WebView.class)
    public static class ZoomingWebView extends ShadowWebView {
        /**
         * Starts at 2; the double-tap test expects 2.8 afterwards, so a double tap multiplies the
         * scale by 1.4 in total.
         */
        float scale = 2f;

        @Implementation
        protected float getScale() {
            return scale;
        }

        @Implementation
        protected boolean zoomBy(float factor) {
            // Factors compound, as repeated zoom steps on a real page would.
            scale *= factor;
            return true;
        }

        /**
         * ShadowWebView keeps only the last script, so this list keeps every script in the order
         * it was sent.
         */
        final ArrayList<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps the shadow's own record of the last script and callback, which
            // the tests also read.
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void bundledMapLoadsIntoThePageAndDoubleTapZooms() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        // The page HTML is loaded asynchronously, so the test waits until loadDataWithBaseURL has
        // been called.
        Await.until(() -> shadowOf(mapView).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(mapView).getLastLoadDataWithBaseURL().data;
        // The HTML must carry the viewport meta, the initJs function, station ids and the FADER
        // group, which shows the bundled map was put into the page.
        assertTrue(html.contains("<meta id=\"mw-viewport\""));
        assertTrue(html.contains("function initJs()"));
        assertTrue(html.contains("id=\"park_street\""));
        assertTrue(html.contains("<g id=\"FADER\""));

        // The page finished: initJs runs, then the viewport is set and the map is ready.
        mapView.webViewClient.onPageFinished(mapView, null);
        // Right after the page finishes, initJs is the only script sent.
        assertEquals("javascript:initJs()", shadowOf(mapView).getLastEvaluatedJavascript());
        // Only when initJs's callback is answered does the view go on to set the viewport.
        shadowOf(mapView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\"");
        assertTrue(shadowOf(mapView).getLastEvaluatedJavascript().contains("'width=device-width, minimum-scale=1.0, maximum-scale=10.0"));
        // A null answer to the viewport script still lets the view continue, so the next looper
        // run hides the background.
        shadowOf(mapView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:Melvovio.Map.showBackground(false)", shadowOf(mapView).getLastEvaluatedJavascript());

        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at (100, 100), each press lasting 50 ms and the presses 150 ms apart,
        // form a double tap; obtain takes downTime, eventTime, action, x, y and metaState.
        for (long[] e : new long[][] {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}}) {
            mapView.onTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 100, 100, 0));
        }
        // One second of looper time covers the zoom animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2.8f, mapView.getScale(), 0.01f);
        assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("MapView_Double_Tap"));
    }

    @Test
    public void tappingTwoStationsShowsTheRouteAndClearingAnEndTakesItOff() throws Exception {
        HomeActivity activity = MapPage.start();
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        MapJsBridge page = MapPage.of(activity);

        // The first tap sets the start and the second sets the finish; the looper is drained after
        // each, so the selection is updated before the next tap arrives.
        page.jsonHandler("{\"event\": \"station:tap\", \"data\": {\"code\": \"alewife\", \"coords\": {\"x\": 60, \"y\": 72}, \"alignment\": \"right\"}}");
        ShadowLooper.idleMainLooper();
        page.jsonHandler("{\"event\": \"station:tap\", \"data\": {\"code\": \"park_street\", \"coords\": {\"x\": 520, \"y\": 440}, \"alignment\": \"right\"}}");
        ShadowLooper.idleMainLooper();
        RouteSelection selection = activity.routeViewModel.getSelection().getValue();
        assertEquals("alewife", selection.start.clusterId);
        assertEquals("park_street", selection.finish.clusterId);
        // The From marker holds the display name "Alewife", not the lower-case code sent in the
        // tap event.
        assertEquals("Alewife", mapView.fromMarker.stationId);
        assertEquals(520, mapView.toMarker.posX);
        assertNotNull(mapView.toMarker.icon);
        assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("MapView_Map_TapStation"));

        // The route result arrives asynchronously, so the test waits for a route status before
        // reading it.
        Await.until(() -> activity.routeViewModel.getRouteStatus().getValue() != null);
        assertTrue(((RouteResult) activity.routeViewModel.getRouteStatus().getValue()).isAvailable());
        String shown = shadowOf(mapView).getLastEvaluatedJavascript();
        // The script is passed as the failure message, so a mismatch shows what was actually sent.
        assertTrue(shown, shown.startsWith("javascript:Melvovio.Map.showRoute('alewife,davis,") && shown.contains(",park_street"));

        // The page answers with the route's stations and box; the view fits the box.
        page.jsonHandler("{\"event\": \"map:showRoute\", \"data\": {\"bounds\": {\"left\": 60, \"top\": 72, \"right\": 520, \"bottom\": 440}, \"clusters\": [{\"code\": \"alewife\"}]}}");
        // The route info keeps the single cluster sent in the page's answer.
        assertEquals(1, mapView.getRouteInfo().length());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The box is 460 wide (60 to 520), and the expected scale is 1000 / 460, about 2.17.
        assertEquals(1000 / 460f, mapView.getScale(), 0.01f);

        // A step of the guide highlights its leg; the page shows it and the view fits the leg.
        activity.mainViewModel.getJsonPayload().setValue(new JSONObject().put("svg_map_show_leg", true).put("svg_map_leg", 0));
        // A payload with svg_map_show_leg and svg_map_leg is how a guide step asks the map to show
        // leg 0.
        assertEquals("javascript:Melvovio.Map.showLeg('0')", shadowOf(mapView).getLastEvaluatedJavascript());
        page.jsonHandler("{\"event\": \"map:showLeg\", \"data\": {\"leg\": 0, \"bounds\": {\"left\": 60, \"top\": 72, \"right\": 260, \"bottom\": 200}}}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The leg box is 200 wide (60 to 260), so the scale becomes 1000 / 200 = 5.
        assertEquals(5f, mapView.getScale(), 0.01f);

        // Clearing To takes the route off; the page's clear takes its markers off and From is drawn again.
        ZoomingWebView web = Shadow.extract(mapView);
        // The full script list is read here because the clear script need not be the last one
        // sent.
        page.jsonHandler("{\"event\": \"station:cleared\", \"data\": {\"type\": \"to\"}}");
        ShadowLooper.idleMainLooper();
        assertTrue(web.scripts.contains("javascript:Melvovio.Map.clear()"));
        // Clearing the finish also drops the route status to null.
        assertNull(activity.routeViewModel.getRouteStatus().getValue());
        page.jsonHandler("{\"event\": \"map:clear\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("Alewife", mapView.fromMarker.stationId);
        assertNull(mapView.toMarker);
        // A new initialised event makes the view locate the start station that is still selected.
        page.jsonHandler("{\"event\": \"initialised\", \"data\": {\"width\": 1000, \"height\": 800}}");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:Melvovio.Map.locateStation('alewife')", shadowOf(mapView).getLastEvaluatedJavascript());
    }

    @Test
    public void aLocatedEndTheNetworkLacksGetsNoMarker() throws Exception {
        HomeActivity activity = MapPage.start();
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        // copySelection gives a copy to edit; setting it back through the LiveData makes the view
        // ask the page to locate the new finish.
        RouteSelection selection = activity.routeViewModel.copySelection();
        selection.finish = new RouteEndpoint("closed_station");
        activity.routeViewModel.getSelection().setValue(selection);
        assertEquals("javascript:Melvovio.Map.locateStation('closed_station')", shadowOf(mapView).getLastEvaluatedJavascript());
        MapPage.of(activity).jsonHandler("{\"event\": \"station:locate\", \"data\": {\"code\": \"closed_station\", \"coords\": {\"x\": 60, \"y\": 72}}}");
        ShadowLooper.idleMainLooper();
        // The page did answer with a location, yet no To marker is made for a station the network
        // data does not have.
        assertNull(mapView.toMarker);
    }

    @Test
    public void cameraScalesToABoxAndPansAlongAPath() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        // The map size is set by hand because this test never sends the page's initialised event.
        mapView.mapWidth = 1000;
        mapView.mapHeight = 800;
        // Half the view size is the offset that puts a map point in the middle of the view: scroll
        // = point × scale − half.
        int halfWidth = mapView.getWidth() / 2;
        int halfHeight = mapView.getHeight() / 2;

        // The box 100..300 x 100..200 fits the width 5 times: its middle (200, 150) at scale 5.
        mapView.scaleToBoundingBox(100, 100, 300, 200);
        // The box is 200 wide, so the scale is 1000 / 200 = 5.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5f, mapView.getScale(), 0.01f);
        // Scroll is in screen pixels: 200 × 5 = 1000, minus half the view width.
        assertEquals(200 * 5 - halfWidth, mapView.getScrollX());
        assertEquals(150 * 5 - halfHeight, mapView.getScrollY());
        // The nearest station is asked for at the view's middle, in the map's units.
        mapView.getNearestStation();
        // At scale 5 the middle of the view maps back to (200, 150) in map units.
        assertEquals("Melvovio.Map.getNearestStation(200,150)", ((ZoomingWebView) Shadow.extract(mapView)).scripts.get(((ZoomingWebView) Shadow.extract(mapView)).scripts.size() - 1));

        // Along a path: the view centres each point in turn.
        ArrayList<JSONObject> path = new ArrayList<>();
        // The points are parsed as lenient JSON with unquoted keys, and each is wrapped under
        // coords in the same form the page uses for station data.
        for (String point : new String[] {"{x: 100, y: 100}", "{x: 400, y: 500}", "{x: 700, y: 100}"}) {
            path.add(new JSONObject().put("coords", new JSONObject(point)));
        }
        mapView.panAlongPath(path, 5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second the pan has reached the last point, (700, 100).
        assertEquals(700 * 5 - halfWidth, mapView.getScrollX());
        assertEquals(100 * 5 - halfHeight, mapView.getScrollY());

        // A newer camera move cancels the rest of a pan: it stays at the first point.
        new PanAlongPathTask(mapView, path, 5f).run();
        // Running the task puts the view at the first point; stopping right away keeps it there,
        // even after a further second of looper time.
        mapView.stopAnyAnimations();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(100 * 5 - halfWidth, mapView.getScrollX());
        assertEquals(100 * 5 - halfHeight, mapView.getScrollY());
    }

}
