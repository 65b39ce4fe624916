package app.journey;

import static app.journey.Journeys.idle;
import static app.journey.Journeys.startOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melvovio.isubway.app.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import config.AppConfig;
import routing.NetworkParser;
import standin.JourneyPlanner;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {
    private static final String NETWORK = "src/main/bundle/boston-v4.0/network.json";

    @Test
    public void arrivingByATimeTomorrowIsShownAndAskedFor() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        JourneyPlanner planner = new JourneyPlanner(new File(NETWORK));
        server.createContext("/journey", planner);
        server.start();
        String defaultUrl = AppConfig.serverUrl;
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            activity.routeViewModel.getLocationData().setValue(new NetworkParser().parse(new String(Files.readAllBytes(Paths.get(NETWORK)))));
            RouteSelectionFragment card = JourneyCardTest.pick(activity, "alewife", "park_street");
            assertEquals("Leave now", card.leaveText.getText().toString());

            TimePickerFragment picker = open(card);
            picker.arriveButton.performClick();
            picker.timePicker.setHour(8);
            picker.timePicker.setMinute(30);
            picker.nextDateButton.performClick();
            picker.updateButton.performClick();
            idle();
            assertNull(card.getParentFragmentManager().findFragmentByTag("d1"));
            assertTrue(card.arriveText.getText().toString(), card.arriveText.getText().toString().matches("Arrive 8:30( AM)? tomorrow"));

            Await.until(() -> planner.requests.size() == 2);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            String date = tomorrow.get(Calendar.DATE) + "/" + (tomorrow.get(Calendar.MONTH) + 1) + "/" + tomorrow.get(Calendar.YEAR);
            assertTrue(planner.requests.get(1), planner.requests.get(1).contains("&type=etime&time=8:30&date=" + date));
        } finally {
            AppConfig.serverUrl = defaultUrl;
            server.stop(0);
        }
    }

    @Test
    public void daysStayWithinTheWeekAndResetGoesBackToNow() throws Exception {
        HomeActivity activity = startOffline();
        RouteSelectionFragment card = JourneyCardTest.pick(activity, "a", "e");
        TimePickerFragment picker = open(card);
        picker.previousDateButton.performClick();
        idle();
        assertEquals("today", picker.dateText.getText().toString());
        assertEquals(View.INVISIBLE, picker.previousDateButton.getVisibility());
        for (int i = 0; i < 7; i++) {
            picker.nextDateButton.performClick();
            idle();
        }
        assertEquals(6, TimePickerViewModel.daysFromToday(picker.viewModel.getPickedDateLive().getValue()));
        assertEquals(View.INVISIBLE, picker.nextDateButton.getVisibility());
        picker.updateButton.performClick();
        idle();
        assertTrue(card.leaveText.getText().toString(), !card.leaveText.getText().toString().equals("Leave now"));

        picker = open(card);
        picker.resetButton.performClick();
        idle();
        assertEquals("today", picker.dateText.getText().toString());
        picker.updateButton.performClick();
        idle();
        assertEquals("Leave now", card.leaveText.getText().toString());
    }

    /** Taps the card's leave line, which opens the time picker. */
    private static TimePickerFragment open(RouteSelectionFragment card) {
        card.leaveText.performClick();
        idle();
        return (TimePickerFragment) card.getParentFragmentManager().findFragmentByTag("d1");
    }
}
