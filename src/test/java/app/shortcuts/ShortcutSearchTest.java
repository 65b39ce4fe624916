/*
 * Drives the shortcuts search fragment from the home activity: choosing a home place, keeping it
 * as a recent that can be swiped away, editing a saved shortcut to the same place, searching for
 * nothing, and padding results above the keyboard. openSearch opens the shortcuts panel, then a
 * row, and returns the fragment tagged "search". rows reads names from the adapter, and clickRow
 * scrolls a named row into view before clicking it.
 */
package app.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.app.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import uk.co.mxdata.bostonsubway.R;
import testing.Await;
import testing.MapPage;

@RunWith(RobolectricTestRunner.class)
public class ShortcutSearchTest {

    @Test
    public void chosenHomeIsShownAndKeptAsARemovableRecent() throws Exception {
        HomeActivity activity = MapPage.start();
        ShortcutSearchFragment search = openSearch(activity, R.id.shortcuts_home);
        // Idling after setting the text lets the filtering run before the rows are read.
        search.searchText.setText("park");
        idleMainLooper();
        assertTrue(rows(search).contains("Park Street"));
        clickRow(search, "Park Street");
        // Choosing a row closes the search fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search"));
        assertEquals("Home: Park Street", ((TextView) activity.findViewById(R.id.shortcuts_home)).getText().toString());

        ShortcutSearchFragment next = openSearch(activity, R.id.shortcuts_home);
        // With empty text, the reopened search lists just the recent choice.
        Await.until(() -> next.resultsAdapter.recentCount == 1);
        assertEquals(List.of("Park Street"), rows(next));
        RecyclerView.ViewHolder recent = next.resultsList.findViewHolderForAdapterPosition(0);
        // onSwiped is called directly rather than through a gesture. A right swipe removes the
        // recent, and the list then becomes empty.
        new SwipeDeleteCallback(next).onSwiped(recent, ItemTouchHelper.RIGHT);
        Await.until(() -> next.resultsAdapter.getItemCount() == 0);
    }

    @Test
    public void aShortcutEditedToTheSamePlaceStays() throws Exception {
        HomeActivity activity = MapPage.start();
        ShortcutSearchFragment search = openSearch(activity, R.id.shortcuts_add);
        search.searchText.setText("park");
        idleMainLooper();
        clickRow(search, "Park Street");
        LinearLayout saved = activity.findViewById(R.id.shortcuts_saved);
        assertEquals(1, saved.getChildCount());

        activity.findViewById(R.id.shortcuts_button).performClick();
        // A long click on the saved shortcut reopens the search to edit it.
        saved.getChildAt(0).performLongClick();
        idleMainLooper();
        ShortcutSearchFragment edit = (ShortcutSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
        edit.searchText.setText("park");
        idleMainLooper();
        clickRow(edit, "Park Street");
        // Choosing the same place again keeps one shortcut and does not add a second.
        assertEquals(1, saved.getChildCount());
        assertEquals("Park Street", ((TextView) saved.getChildAt(0)).getText().toString());
    }

    @Test
    public void textMatchingNothingListsNothingAndSaysSo() throws Exception {
        HomeActivity activity = MapPage.start();
        ShortcutSearchFragment search = openSearch(activity, R.id.shortcuts_add);
        search.searchText.setText("zzqx");
        idleMainLooper();
        assertEquals(0, search.resultsAdapter.getItemCount());
        // No rows is not enough on its own: the input layout must also show the no-match error.
        assertEquals(activity.getString(R.string.search_no_match), search.searchInputLayout.getError().toString());
    }

    @Test
    public void typingWithTheKeyboardShownGivesItsHeight() throws Exception {
        HomeActivity activity = MapPage.start();
        ShortcutSearchFragment search = openSearch(activity, R.id.shortcuts_work);
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        // Shrinking the display height by 300 px makes the window look covered by a 300 px
        // keyboard.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(screen - 300);
        search.searchText.setText("p");
        // Forces a new layout pass of the popup, so it measures the keyboard height again.
        activity.keyboardPopup.popupView.requestLayout();
        idleMainLooper();
        assertEquals(300, activity.keyboardPopup.keyboardHeight);
        // The results list gets bottom padding equal to the keyboard height.
        assertEquals(300, search.resultsList.getPaddingBottom());
    }

    private static ShortcutSearchFragment openSearch(HomeActivity activity, int row) {
        activity.findViewById(R.id.shortcuts_button).performClick();
        // Idling lets the fragment transaction commit, so the "search" tag can be found.
        activity.findViewById(row).performClick();
        idleMainLooper();
        return (ShortcutSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
    }

    private static List<String> rows(ShortcutSearchFragment search) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < search.resultsAdapter.getItemCount(); i++) {
            // Names are read from the adapter's rows, not from views, so rows that are off screen
            // count too.
            names.add(search.resultsAdapter.rows.get(i).name);
        }
        return names;
    }

    private static void clickRow(ShortcutSearchFragment search, String name) {
        // indexOf gives -1 for a missing name, and the lookup below then fails.
        int position = rows(search).indexOf(name);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the row is scrolled into view and laid out first.
        search.resultsList.scrollToPosition(position);
        idleMainLooper();
        View row = search.resultsList.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        idleMainLooper();
    }

}
