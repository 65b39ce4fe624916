package app.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.svg.library.MelvovioMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.citymap.MapJsBridge;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class ShortcutSearchTest {

    @Test
    public void chosenHomeIsShownAndKeptAsARemovableRecent() throws Exception {
        HomeActivity activity = start();
        ShortcutSearchFragment search = openSearch(activity, R.id.shortcuts_home);
        search.searchText.setText("park");
        settle();
        assertTrue(rows(search).contains("Park Street"));
        clickRow(search, "Park Street");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search"));
        assertEquals("Home: Park Street", ((TextView) activity.findViewById(R.id.shortcuts_home)).getText().toString());

        ShortcutSearchFragment next = openSearch(activity, R.id.shortcuts_home);
        Await.until(() -> next.resultsAdapter.recentCount == 1);
        assertEquals(List.of("Park Street"), rows(next));
        RecyclerView.ViewHolder recent = next.resultsList.findViewHolderForAdapterPosition(0);
        new SwipeDeleteCallback(next).onSwiped(recent, ItemTouchHelper.RIGHT);
        Await.until(() -> next.resultsAdapter.getItemCount() == 0);
    }

    @Test
    public void textMatchingNothingListsNothingAndSaysSo() throws Exception {
        HomeActivity activity = start();
        ShortcutSearchFragment search = openSearch(activity, R.id.shortcuts_add);
        search.searchText.setText("zzqx");
        settle();
        assertEquals(0, search.resultsAdapter.getItemCount());
        assertEquals(activity.getString(R.string.search_no_match), search.searchInputLayout.getError().toString());
    }

    @Test
    public void typingWithTheKeyboardShownGivesItsHeight() throws Exception {
        HomeActivity activity = start();
        ShortcutSearchFragment search = openSearch(activity, R.id.shortcuts_work);
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(screen - 300);
        search.searchText.setText("p");
        activity.keyboardPopup.popupView.requestLayout();
        settle();
        assertEquals(300, activity.keyboardPopup.keyboardHeight);
        assertEquals(300, search.resultsList.getPaddingBottom());
    }

    /** Starts the app; once the network map's page says it is ready the network loads. */
    private static HomeActivity start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        Await.until(() -> shadowOf(mapView).getLastLoadDataWithBaseURL() != null);
        ((MapJsBridge) shadowOf(mapView).getJavascriptInterface("MapView")).jsonHandler("{\"event\": \"initialised\", \"data\": {\"width\": 1000, \"height\": 800}}");
        Await.until(() -> activity.routeViewModel.getLocationData().getValue() != null);
        return activity;
    }

    private static ShortcutSearchFragment openSearch(HomeActivity activity, int row) {
        activity.findViewById(R.id.shortcuts_button).performClick();
        activity.findViewById(row).performClick();
        settle();
        return (ShortcutSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
    }

    private static List<String> rows(ShortcutSearchFragment search) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < search.resultsAdapter.getItemCount(); i++) {
            names.add(search.resultsAdapter.rows.get(i).name);
        }
        return names;
    }

    private static void clickRow(ShortcutSearchFragment search, String name) {
        int position = rows(search).indexOf(name);
        search.resultsList.scrollToPosition(position);
        settle();
        View row = search.resultsList.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        settle();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper();
    }

}
