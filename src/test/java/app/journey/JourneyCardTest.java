/*
 * Tests the journey card (RouteSelectionFragment) on the small offline network from Journeys. It
 * checks the title, change count, duration and schematic rows, that tapping a row focuses that leg
 * on the map, that swap reverses the journey, and that unconnected stations show the failure view.
 * pick taps two stations on the map page and waits until the route view model holds a result and
 * the card shows rows or its failure; other journey tests reuse it. The 1000dp tall screen lets
 * the schematic list lay out all eight rows that texts and findViewHolderForAdapterPosition read.
 */
package app.journey;

import static app.journey.Journeys.startOffline;
import static app.journey.Journeys.tapStation;
import static app.journey.Journeys.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.view.View;

import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.map.MapActionListener;
import model.RouteResult;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class JourneyCardTest {

    @Test
    public void pickedStationsShowTheJourneyAndARowTapFocusesItsLeg() throws Exception {
        HomeActivity activity = startOffline();
        RouteSelectionFragment card = pick(activity, "a", "e");
        View view = card.getView();
        assertEquals("A → E", card.routeText.getText().toString());
        assertEquals("1 change", card.changeText.getText().toString());
        // Four links of 3 minutes each (a-b, b-c, c-d, d-e) give 12 minutes.
        assertEquals("12 mins", card.minText.getText().toString());
        assertEquals(View.VISIBLE, card.schematicPreview.getVisibility());
        // Set off, A, X Line, B, C, Y Line, D, E: every station once, a row per line.
        assertEquals(8, card.routeAdapter.getItemCount());
        assertEquals(List.of("A", "B", "C", "D", "E"), texts(view, R.id.schematic_station_name));
        assertEquals(List.of("X Line", "Y Line"), texts(view, R.id.schematic_line_name));

        card.schematicList.findViewHolderForAdapterPosition(5).itemView.performClick();
        idleMainLooper();
        // The tap publishes a focus payload on the main view model, and the map fragment turns it
        // into a showLeg call on its web view.
        JSONObject focus = (JSONObject) activity.mainViewModel.getJsonPayload().getValue();
        assertTrue(focus.getBoolean("svg_map_show_leg"));
        assertEquals(1, focus.getInt("svg_map_leg"));
        MapActionListener map = (MapActionListener) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        assertEquals("javascript:Melvovio.Map.showLeg('1')", shadowOf(map.mapView).getLastEvaluatedJavascript());
    }

    @Test
    public void swapShowsTheReverseJourney() throws Exception {
        HomeActivity activity = startOffline();
        RouteSelectionFragment card = pick(activity, "a", "e");
        card.swapButton.performClick();
        // The swap replans asynchronously, so the wait also requires E first in the station names,
        // which stale rows from A → E would not pass.
        Await.until(() -> "E → A".equals(card.routeText.getText().toString()) && card.routeAdapter.getItemCount() == 8
                && "E".equals(texts(card.getView(), R.id.schematic_station_name).get(0)));
        assertEquals(List.of("E", "D", "C", "B", "A"), texts(card.getView(), R.id.schematic_station_name));
        // The route status itself now starts from cluster e, not only the card's text.
        assertEquals("e", ((RouteResult) activity.routeViewModel.getRouteStatus().getValue()).json.getString("fromcluster"));
    }

    @Test
    public void stationsWithoutAConnectionShowTheFailure() throws Exception {
        HomeActivity activity = startOffline();
        // g has no links, so no route joins a and g.
        RouteSelectionFragment card = pick(activity, "a", "g");
        Await.until(() -> card.failureLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.journey_failure_no_route_title), card.failureTitle.getText().toString());
        assertEquals(View.GONE, card.schematicList.getVisibility());
        // The failure hides the change count as well as the schematic list.
        assertEquals(View.GONE, card.changeText.getVisibility());
    }

    /** Picks From and To on the network map and waits for the card's result. */
    static RouteSelectionFragment pick(HomeActivity activity, String from, String to) throws Exception {
        tapStation(activity, from);
        tapStation(activity, to);
        RouteSelectionFragment card = (RouteSelectionFragment) activity.getSupportFragmentManager().findFragmentByTag("route");
        // The status may arrive before the card's view or adapter catch up, so the wait needs a
        // status, a view, and then either the failure layout or at least one row.
        Await.until(() -> activity.routeViewModel.getRouteStatus().getValue() != null && card.getView() != null
                && (card.failureLayout.getVisibility() == View.VISIBLE || card.routeAdapter.getItemCount() > 0));
        // Lets any UI work posted with the result finish before the caller asserts.
        idleMainLooper();
        return card;
    }
}
