package app.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.journey.Journeys.tapStation;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.citymap.MapJsBridge;
import app.citymap.OtaManager;
import app.map.MapActionListener;
import config.AppConfig;
import model.RouteResult;
import standin.JourneyPlanner;
import standin.StandInServer;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlanningTest {
    private static final File NETWORK = new File("src/main/bundle/boston-v4.0/network.json");
    private final String serverUrl = AppConfig.serverUrl;
    private StandInServer server;
    private JourneyPlanner planner;

    /** The planner under its own path, so the test can read the requests it gets. */
    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        planner = new JourneyPlanner(NETWORK);
        server.server.createContext("/recorded/journey", planner);
        AppConfig.serverUrl = server.url() + "/recorded";
    }

    @After
    public void stopServer() {
        server.stop();
        AppConfig.serverUrl = serverUrl;
    }

    @Test
    public void cardShowsThePlannersJourney() throws Exception {
        HomeActivity activity = start();
        pick(activity, "harvard", "copley");
        Await.until(() -> activity.routeViewModel.getRouteStatus().getValue() != null);

        assertEquals("/recorded/journey?from=42.373362,-71.118956&to=42.349974,-71.077447&mode=SUBWAY&ocid=harvard&dcid=copley",
                planner.requests.get(0));
        RouteResult result = (RouteResult) activity.routeViewModel.getRouteStatus().getValue();
        assertTrue(result.json.getBoolean("online"));
        // The planner's wait at Park Street is folded into the Green Line leg.
        JSONArray legs = result.getLegs();
        assertEquals(2, legs.length());
        assertEquals("red", legs.getJSONObject(0).getString("service_code"));
        JSONObject green = legs.getJSONObject(1);
        assertEquals("park_street", green.getJSONObject("start").getString("code"));
        assertEquals(3, green.getInt("internal_wait_time"));
        assertEquals(15, result.getDurationMinutes());
        assertEquals("1 change", ((TextView) activity.findViewById(R.id.route_change_text)).getText().toString());
        assertFalse(FirebaseAnalytics.getInstance(activity).events.contains("WARNING_invalid_journey_machine_time"));
    }

    @Test
    public void plannerDownShowsFailureWhoseLinkPlansOffline() throws Exception {
        server.stop();
        HomeActivity activity = start();
        pick(activity, "harvard", "copley");
        Await.until(() -> activity.findViewById(R.id.journey_failure_layout) != null
                && activity.findViewById(R.id.journey_failure_layout).getVisibility() == View.VISIBLE);
        TextView offline = activity.findViewById(R.id.journey_failure_offline);
        assertEquals(activity.getString(R.string.journey_failure_online_offline), offline.getText().toString());

        offline.performClick();
        Await.until(() -> activity.routeViewModel.getRouteStatus().getValue() != null);
        RouteResult result = (RouteResult) activity.routeViewModel.getRouteStatus().getValue();
        assertFalse(result.json.getBoolean("online"));
        assertEquals(2, result.getLegCount());
    }

    /** Starts the app; the installed map's page reports it is ready, so the network loads. */
    private static HomeActivity start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Await.until(() -> OtaManager.isAMapInstalled(activity));
        MapActionListener map = (MapActionListener) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        ((MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView"))
                .jsonHandler("{\"event\": \"initialised\", \"data\": {\"width\": 1000, \"height\": 800}}");
        Await.until(() -> activity.routeViewModel.getLocationData().getValue() != null);
        return activity;
    }

    /** Taps From and To on the network map; the card then opens and asks the planner. */
    private static void pick(HomeActivity activity, String from, String to) throws Exception {
        tapStation(activity, from);
        tapStation(activity, to);
    }

}
