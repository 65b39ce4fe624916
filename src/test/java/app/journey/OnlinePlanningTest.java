/*
 * Plans journeys on the app's installed network through the planner served by the StandIn rule,
 * whose requests list records each request path it gets. The first test checks the request sent
 * for Harvard to Copley. It then checks that the result is marked online, how the planner's legs
 * and wait come out, the total time, the card's change count, and that no invalid machine time
 * warning is logged. The second test stops the server, expects the card's failure view, and
 * follows its offline link to a result planned without the server.
 */
package app.journey;

import static app.journey.Journeys.tapStation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.RouteResult;
import standin.JourneyPlanner;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;
import testing.MapPage;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlanningTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private JourneyPlanner planner;

    @Before
    public void recordPlanner() throws Exception {
        planner = standIn.recordPlanner();
    }

    @Test
    public void cardShowsThePlannersJourney() throws Exception {
        HomeActivity activity = MapPage.start();
        JourneyCardTest.pick(activity, "harvard", "copley");

        // The request carries both clusters' coordinates as from and to, the network's mode, and
        // the cluster ids as ocid and dcid.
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
        // The 3 minutes waited at Park Street sit on the Green Line leg as internal_wait_time.
        assertEquals(3, green.getInt("internal_wait_time"));
        assertEquals(15, result.getDurationMinutes());
        assertEquals("1 change", ((TextView) activity.findViewById(R.id.route_change_text)).getText().toString());
        // The FirebaseAnalytics instance under test keeps logged event names in events, so the
        // warning's absence shows the planner's times were accepted.
        assertFalse(FirebaseAnalytics.getInstance(activity).events.contains("WARNING_invalid_journey_machine_time"));
    }

    @Test
    public void plannerDownShowsFailureWhoseLinkPlansOffline() throws Exception {
        // With the server stopped, the card's planner request fails.
        standIn.server.stop();
        HomeActivity activity = MapPage.start();
        tapStation(activity, "harvard");
        tapStation(activity, "copley");
        // The failure layout may not be inflated yet, so the wait checks for null before reading
        // its visibility.
        Await.until(() -> activity.findViewById(R.id.journey_failure_layout) != null
                && activity.findViewById(R.id.journey_failure_layout).getVisibility() == View.VISIBLE);
        TextView offline = activity.findViewById(R.id.journey_failure_offline);
        assertEquals(activity.getString(R.string.journey_failure_online_offline), offline.getText().toString());

        // The offline link replans on the device: the new result is marked not online yet still
        // finds the two legs.
        offline.performClick();
        Await.until(() -> activity.routeViewModel.getRouteStatus().getValue() != null);
        RouteResult result = (RouteResult) activity.routeViewModel.getRouteStatus().getValue();
        assertFalse(result.json.getBoolean("online"));
        assertEquals(2, result.getLegCount());
    }

}
