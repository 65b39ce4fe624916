/*
 * Tests the journey card's time picker (TimePickerFragment, tag d1), which opens from the card's
 * leave line. Three tests plan Alewife to Park Street on the installed network, so each Update
 * sends another planner request whose query they read. They cover arriving at 8:30 tomorrow, a
 * past time falling back to now, and the chosen arrival time showing again on reopening until the
 * card's refresh clears it. The fourth runs on the offline network and checks that the date stays
 * between today and six days ahead and that Reset returns to now.
 */
package app.journey;

import static app.journey.Journeys.startOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.view.View;

import com.melvovio.isubway.app.HomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.JourneyPlanner;
import testing.Await;
import testing.MapPage;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private JourneyPlanner planner;

    @Before
    public void recordPlanner() throws Exception {
        planner = standIn.recordPlanner();
    }

    @Test
    public void arrivingByATimeTomorrowIsShownAndAskedFor() throws Exception {
        RouteSelectionFragment card = start();
        assertEquals("Leave now", card.leaveText.getText().toString());

        TimePickerFragment picker = open(card);
        picker.arriveButton.performClick();
        picker.timePicker.setHour(8);
        picker.timePicker.setMinute(30);
        picker.nextDateButton.performClick();
        picker.updateButton.performClick();
        idleMainLooper();
        // Update dismisses the picker, so no fragment tagged d1 is left.
        assertNull(card.getParentFragmentManager().findFragmentByTag("d1"));
        // The pattern takes both the 12-hour and the 24-hour form, whichever the device's time
        // format gives.
        assertTrue(card.arriveText.getText().toString(), card.arriveText.getText().toString().matches("Arrive 8:30( AM)? tomorrow"));

        // Request 0 is the card's first plan; Update adds request 1.
        Await.until(() -> planner.requests.size() == 2);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded, so the expected
        // date reads day/month/year as plain numbers.
        String date = tomorrow.get(Calendar.DATE) + "/" + (tomorrow.get(Calendar.MONTH) + 1) + "/" + tomorrow.get(Calendar.YEAR);
        // An arrive-by time goes out as type=etime with the picked time and date.
        assertTrue(planner.requests.get(1), planner.requests.get(1).contains("&type=etime&time=8:30&date=" + date));
    }

    @Test
    public void onlyTheChosenModesTimeShowsAfterAChangeOfModeOrAReset() throws Exception {
        RouteSelectionFragment card = start();
        TimePickerFragment picker = open(card);
        picker.arriveButton.performClick();
        picker.timePicker.setHour(9);
        picker.timePicker.setMinute(45);
        picker.nextDateButton.performClick();
        picker.updateButton.performClick();
        idleMainLooper();
        // With an arrival time set, the card hides the leave line and shows the arrive line
        // instead.
        assertEquals(View.GONE, card.leaveText.getVisibility());

        // Tapping the arrive line reopens the picker with arrival mode and 9:45 still chosen.
        card.arriveText.performClick();
        idleMainLooper();
        picker = (TimePickerFragment) card.getParentFragmentManager().findFragmentByTag("d1");
        assertTrue(picker.arriveButton.isChecked());
        // Hour and minute join as plain ints: 9:45 reads right, but 9:05 would come out as 9:5.
        assertEquals("9:45", picker.timePicker.getHour() + ":" + picker.timePicker.getMinute());
        picker.updateButton.performClick();
        idleMainLooper();
        // The reopened picker's Update sends a third request.
        Await.until(() -> planner.requests.size() == 3);

        // Refresh drops the picked time: leave goes back to now and the arrive line loses its
        // time.
        card.refreshButton.performClick();
        idleMainLooper();
        assertEquals("Leave now", card.leaveText.getText().toString());
        // trim lets the arrive text carry surrounding whitespace once it holds no time.
        assertEquals("Arrive", card.arriveText.getText().toString().trim());
    }

    @Test
    public void aTimeAlreadyPastTodayIsResetToNow() throws Exception {
        RouteSelectionFragment card = start();
        TimePickerFragment picker = open(card);
        // 0:00 today is at or before the current time, so the picker falls back to leaving now.
        picker.timePicker.setHour(0);
        picker.timePicker.setMinute(0);
        picker.updateButton.performClick();
        idleMainLooper();
        Await.until(() -> planner.requests.size() == 2);
        // The request carries no time, so the planner plans for now.
        assertFalse(planner.requests.get(1), planner.requests.get(1).contains("time="));
        assertEquals("Leave now", card.leaveText.getText().toString());
    }

    @Test
    public void daysStayWithinTheWeekAndResetGoesBackToNow() throws Exception {
        HomeActivity activity = startOffline();
        RouteSelectionFragment card = JourneyCardTest.pick(activity, "a", "e");
        TimePickerFragment picker = open(card);
        // Previous on today leaves the date unchanged and hides itself: today is the earliest day.
        picker.previousDateButton.performClick();
        idleMainLooper();
        assertEquals("today", picker.dateText.getText().toString());
        assertEquals(View.INVISIBLE, picker.previousDateButton.getVisibility());
        // Seven taps land six days ahead, so the date is clamped at today plus six whether or not
        // Next is still shown.
        for (int i = 0; i < 7; i++) {
            picker.nextDateButton.performClick();
            idleMainLooper();
        }
        assertEquals(6, TimePickerViewModel.daysFromToday(picker.viewModel.getPickedDateLive().getValue()));
        assertEquals(View.INVISIBLE, picker.nextDateButton.getVisibility());
        picker.updateButton.performClick();
        idleMainLooper();
        // A day other than today replaces Leave now on the card's leave line.
        assertTrue(card.leaveText.getText().toString(), !card.leaveText.getText().toString().equals("Leave now"));

        picker = open(card);
        // Reset returns the date to today, and Update then puts Leave now back on the card.
        picker.resetButton.performClick();
        idleMainLooper();
        assertEquals("today", picker.dateText.getText().toString());
        picker.updateButton.performClick();
        idleMainLooper();
        assertEquals("Leave now", card.leaveText.getText().toString());
    }

    /** Starts the app on its installed network and picks Alewife to Park Street; the card asks the planner. */
    private static RouteSelectionFragment start() throws Exception {
        return JourneyCardTest.pick(MapPage.start(), "alewife", "park_street");
    }

    /** Taps the card's leave line, which opens the time picker. */
    private static TimePickerFragment open(RouteSelectionFragment card) {
        card.leaveText.performClick();
        idleMainLooper();
        // The picker is added to the card's parent fragment manager under tag d1.
        return (TimePickerFragment) card.getParentFragmentManager().findFragmentByTag("d1");
    }
}
