package app.journey;

import static app.journey.Journeys.idle;
import static app.journey.Journeys.startOffline;
import static app.journey.Journeys.tapStation;
import static app.journey.Journeys.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
        assertEquals("12 mins", card.minText.getText().toString());
        assertEquals(View.VISIBLE, card.schematicPreview.getVisibility());
        // Set off, A, X Line, B, C, Y Line, D, E: every station once, a row per line.
        assertEquals(8, card.routeAdapter.getItemCount());
        assertEquals(List.of("A", "B", "C", "D", "E"), texts(view, R.id.schematic_station_name));
        assertEquals(List.of("X Line", "Y Line"), texts(view, R.id.schematic_line_name));

        card.schematicList.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle();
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
        Await.until(() -> "E → A".equals(card.routeText.getText().toString()) && card.routeAdapter.getItemCount() == 8
                && "E".equals(texts(card.getView(), R.id.schematic_station_name).get(0)));
        assertEquals(List.of("E", "D", "C", "B", "A"), texts(card.getView(), R.id.schematic_station_name));
        assertEquals("e", ((RouteResult) activity.routeViewModel.getRouteStatus().getValue()).json.getString("fromcluster"));
    }

    @Test
    public void stationsWithoutAConnectionShowTheFailure() throws Exception {
        HomeActivity activity = startOffline();
        RouteSelectionFragment card = pick(activity, "a", "g");
        Await.until(() -> card.failureLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.journey_failure_no_route_title), card.failureTitle.getText().toString());
        assertEquals(View.GONE, card.schematicList.getVisibility());
        assertEquals(View.GONE, card.changeText.getVisibility());
    }

    @Test
    public void pendingBatchesRunRemovalsThenMovesAndChangesThenAdditions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        RouteItemAnimator animator = new RouteItemAnimator();
        RecyclerView.ViewHolder removed = holder(list);
        RecyclerView.ViewHolder moved = holder(list);
        RecyclerView.ViewHolder changedOld = holder(list);
        RecyclerView.ViewHolder changedNew = holder(list);
        RecyclerView.ViewHolder added = holder(list);
        RouteStopViewHolder stop = new RouteStopViewHolder(activity.getLayoutInflater().inflate(R.layout.schematic_stop, list, false));
        list.addView(stop.itemView);
        stop.index = 2;
        idle();

        // Frames run as the clock moves on, not all at once.
        ShadowChoreographer.setPaused(true);
        animator.animateRemove(removed);
        assertTrue(animator.animateMove(moved, 0, 0, 0, 100));
        animator.animateChange(changedOld, changedNew, 0, 0, 0, 0);
        animator.animateAdd(added);
        animator.animateAdd(stop);
        assertEquals(0f, added.itemView.getAlpha(), 0);
        assertEquals(-100f, moved.itemView.getTranslationY(), 0);
        animator.runPendingAnimations();
        assertTrue(animator.isRunning());
        // Half way through the removal, the others still wait.
        ShadowLooper.idleMainLooper(animator.getRemoveDuration() / 2, TimeUnit.MILLISECONDS);
        assertTrue(animator.removeAnimations.contains(removed));
        assertTrue(animator.moveAnimations.isEmpty() && animator.changeAnimations.isEmpty() && animator.addAnimations.isEmpty());
        ShadowLooper.idleMainLooper(animator.getRemoveDuration(), TimeUnit.MILLISECONDS);
        assertTrue(animator.moveAnimations.contains(moved));
        assertTrue(animator.changeAnimations.contains(changedOld) && animator.changeAnimations.contains(changedNew));
        assertTrue(animator.addAnimations.isEmpty());
        // The stop row slides in from three rows up once moves and changes are done.
        ShadowLooper.idleMainLooper(Math.max(animator.getMoveDuration(), animator.getChangeDuration()), TimeUnit.MILLISECONDS);
        assertEquals(-3f * stop.itemView.getHeight(), stop.itemView.getTranslationY(), 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(animator.isRunning());
        for (RecyclerView.ViewHolder holder : new RecyclerView.ViewHolder[] {removed, moved, changedOld, changedNew, added, stop}) {
            assertEquals(1f, holder.itemView.getAlpha(), 0);
            assertEquals(0f, holder.itemView.getTranslationY(), 0);
        }
    }

    /** Picks From and To on the network map and waits for the card's result. */
    static RouteSelectionFragment pick(HomeActivity activity, String from, String to) throws Exception {
        tapStation(activity, from);
        tapStation(activity, to);
        RouteSelectionFragment card = (RouteSelectionFragment) activity.getSupportFragmentManager().findFragmentByTag("route");
        Await.until(() -> activity.routeViewModel.getRouteStatus().getValue() != null && card.getView() != null
                && (card.failureLayout.getVisibility() == View.VISIBLE || card.routeAdapter.getItemCount() > 0));
        idle();
        return card;
    }

    private static RecyclerView.ViewHolder holder(FrameLayout list) {
        TextView view = new TextView(list.getContext());
        view.setText("row");
        list.addView(view, 100, 40);
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
