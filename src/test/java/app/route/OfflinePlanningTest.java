/*
 * Plans one journey with connectivity switched off, then checks the route the view model publishes
 * and the change count on the route card. The test removes the network info, builds the activity,
 * waits for an installed map, sets a start and finish, and waits for a route status. assertLeg
 * then checks each leg's service, end stations and duration.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.citymap.OtaManager;
import model.RouteEndpoint;
import model.RouteResult;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlanningTest {

    @Test
    public void redToGreenChangesAtParkStreet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the activity is built, so there is no active network from the moment the
        // activity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The selection is set only once a map is installed, so the network data exists when
        // planning begins.
        Await.until(() -> OtaManager.isAMapInstalled(activity));

        // As a tap on each station does: the card opens, loads the network and plans offline.
        RouteViewModel routeViewModel = activity.routeViewModel;
        // The selection is copied, then set as a new value, so observers see a changed selection.
        RouteSelection selection = routeViewModel.copySelection();
        selection.start = new RouteEndpoint("harvard");
        selection.finish = new RouteEndpoint("copley");
        routeViewModel.getSelection().setValue(selection);
        // Planning finishes off the test thread, so the test polls until a status appears.
        Await.until(() -> routeViewModel.getRouteStatus().getValue() != null);

        RouteResult result = (RouteResult) routeViewModel.getRouteStatus().getValue();
        // The result says it was planned without the online service.
        assertFalse(result.json.getBoolean("online"));
        JSONArray legs = result.getLegs();
        assertEquals(2, legs.length());
        assertLeg(legs.getJSONObject(0), "red", "harvard", "park_street", 8);
        assertEquals(3, legs.getJSONObject(0).getJSONArray("intermediate_stops").length());
        assertLeg(legs.getJSONObject(1), "green", "park_street", "copley", 4);
        // The total is the sum of the legs: 8 + 4 = 12 minutes.
        assertEquals(12, result.getDurationMinutes());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("route"));
        assertEquals("1 change", ((TextView) activity.findViewById(R.id.route_change_text)).getText().toString());
    }

    private static void assertLeg(JSONObject leg, String service, String from, String to, int minutes) throws Exception {
        assertEquals(service, leg.getString("service_code"));
        assertEquals(from, leg.getJSONObject("start").getString("code"));
        assertEquals(to, leg.getJSONObject("end").getString("code"));
        // Durations are in milliseconds, so 8 minutes is 480000.
        assertEquals(minutes * 60000, leg.getInt("duration"));
    }

}
