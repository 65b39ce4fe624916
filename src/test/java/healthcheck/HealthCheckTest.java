/*
 * Checks the health check sent on each start of HomeActivity, using HealthCheckHost to record the
 * query parameters that reach the server run by the StandIn rule. Two starts must produce two
 * queries, with sequence 1 and then 2, the device id from DeviceIds and the app name. After the
 * server is stopped, a third start must log a healthcheck_failure analytics event.
 */
package healthcheck;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import device.DeviceIds;
import standin.HealthCheckHost;
import testing.Await;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void eachStartSendsTheNextSequenceAndAFailureIsLogged() throws Exception {
        // The queries list is static, so it is emptied first; the size checks below then count
        // only this test's starts.
        HealthCheckHost.queries.clear();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The request is sent asynchronously, so each start is awaited before the next one; this
        // keeps the queries in start order.
        Await.until(() -> HealthCheckHost.queries.size() == 1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Await.until(() -> HealthCheckHost.queries.size() == 2);
        Map<String, String> first = HealthCheckHost.queries.get(0);
        assertEquals(DeviceIds.getId(RuntimeEnvironment.getApplication()), first.get("id"));
        assertEquals("1", first.get("sequence"));
        assertEquals("Subway Map", first.get("app"));
        assertEquals("2", HealthCheckHost.queries.get(1).get("sequence"));

        // Stopping the server makes the next start's request fail.
        standIn.server.stop();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The failure is reported asynchronously, so the test waits for the analytics event rather
        // than asserting at once.
        Await.until(() -> analytics.events.contains("healthcheck_failure"));
    }

}
