/*
 * Walks the step-by-step pages (RouteStepFragment) of journeys on the offline network from
 * Journeys. The first test goes Next through start, change and arrival, then back with Previous
 * and Restart. Along the way it checks each page's text, which buttons show, the map's last
 * JavaScript call and the payload on the main view model, and finally that Back returns the bottom
 * sheet to the journey card. The second test checks that a walking step names the walk and carries
 * no line icon. startSteps picks the journey and taps the go button; page reads the text of the
 * pager's current page.
 */
package app.journey;

import static app.journey.Journeys.startOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.map.MapActionListener;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class StepByStepTest {

    @Test
    public void stepsGoFromTheStartThroughTheChangeToTheArrivalAndBack() throws Exception {
        HomeActivity activity = startOffline();
        RouteStepFragment steps = startSteps(activity, "a", "e");
        assertEquals("Start at A\n\nTake the X Line to C", page(steps).toString());
        assertEquals(View.INVISIBLE, steps.previousButton.getVisibility());

        steps.nextButton.performClick();
        assertEquals("Change at C\n\nTake the Y Line to E", page(steps).toString());
        MapActionListener map = (MapActionListener) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // Moving to the change page focuses leg 1, the Y Line, on the map.
        assertEquals("javascript:Melvovio.Map.showLeg('1')", shadowOf(map.mapView).getLastEvaluatedJavascript());

        steps.nextButton.performClick();
        assertEquals("Arrive at E", page(steps).toString());
        // The arrival page's payload names the final cluster e and flags the final leg.
        JSONObject arrival = (JSONObject) activity.mainViewModel.getJsonPayload().getValue();
        assertTrue(arrival.getBoolean("is_final_leg"));
        assertEquals("e", arrival.getString("svg_map_cluster"));
        // On the last page Restart shows and Next is hidden but keeps its space.
        assertEquals(View.VISIBLE, steps.restartButton.getVisibility());
        assertEquals(View.INVISIBLE, steps.nextButton.getVisibility());

        steps.previousButton.performClick();
        assertEquals("Change at C\n\nTake the Y Line to E", page(steps).toString());
        steps.nextButton.performClick();
        // Next returns to the arrival page, where Restart jumps to page 0 and the view model's
        // current step goes back to 0.
        steps.restartButton.performClick();
        assertEquals("Start at A\n\nTake the X Line to C", page(steps).toString());
        assertEquals(0, (int) activity.mainViewModel.getCurrentStep().getValue());
        // The first step, by Restart or by Previous, shows the whole route again.
        assertEquals("javascript:Melvovio.Map.returnToRoute()", shadowOf(map.mapView).getLastEvaluatedJavascript());
        steps.nextButton.performClick();
        // Calling page after each click idles the looper so the pager settles before the next
        // click.
        page(steps);
        steps.previousButton.performClick();
        page(steps);
        assertEquals("javascript:Melvovio.Map.returnToRoute()", shadowOf(map.mapView).getLastEvaluatedJavascript());

        // Back from the steps brings the journey card back into the bottom sheet.
        activity.onBackPressed();
        idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_sheet) instanceof RouteSelectionFragment);
    }

    @Test
    public void aWalkingStepSaysWalkAndShowsNoLineIcon() throws Exception {
        HomeActivity activity = startOffline();
        RouteStepFragment steps = startSteps(activity, "a", "f");
        // The first page, Start at A, take the X Line to C, holds exactly one ImageSpan, the line
        // icon.
        assertEquals(1, ((Spanned) page(steps)).getSpans(0, page(steps).length(), ImageSpan.class).length);
        steps.nextButton.performClick();
        CharSequence walk = page(steps);
        assertEquals("Change at C\n\nWalk to F", walk.toString());
        assertEquals(0, ((Spanned) walk).getSpans(0, walk.length(), ImageSpan.class).length);
        JSONObject leg = (JSONObject) activity.mainViewModel.getJsonPayload().getValue();
        // The walk from C to F is the journey's second leg, index 1, after the X Line leg from A
        // to C.
        assertEquals(1, leg.getInt("svg_map_leg"));
        assertFalse(leg.getBoolean("is_walking"));
    }

    /** Picks the journey on the network map and opens its steps with the map's start button. */
    private static RouteStepFragment startSteps(HomeActivity activity, String from, String to) throws Exception {
        JourneyCardTest.pick(activity, from, to);
        activity.findViewById(R.id.route_go_button).performClick();
        idleMainLooper();
        // The steps open in the fragment tagged stepthrough once the go button's transaction has
        // run.
        RouteStepFragment steps = (RouteStepFragment) activity.getSupportFragmentManager().findFragmentByTag("stepthrough");
        // The pager builds its pages after the fragment is added, so this waits until the current
        // page has a view.
        Await.until(() -> page(steps) != null);
        return steps;
    }

    /** The text of the page the pager shows. */
    private static CharSequence page(RouteStepFragment steps) {
        idleMainLooper();
        // Page fragments are looked up by "f" plus the current item, the tag FragmentStateAdapter
        // gives them when item ids are positions.
        Fragment page = steps.getChildFragmentManager().findFragmentByTag("f" + steps.pager.getCurrentItem());
        // Null until both the page fragment and its view exist, which is what startSteps waits
        // for.
        return page == null || page.getView() == null ? null : ((TextView) page.getView().findViewById(R.id.route_leg_text_hint)).getText();
    }
}
