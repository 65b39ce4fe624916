package healthcheck;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import config.AppConfig;
import device.DeviceIds;
import standin.HealthCheckHost;
import standin.StandInServer;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

    @Test
    public void eachStartSendsTheNextSequenceAndAFailureIsLogged() throws Exception {
        String serverUrl = AppConfig.serverUrl;
        StandInServer server = StandInServer.start();
        AppConfig.serverUrl = server.url();
        HealthCheckHost.queries.clear();
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            Await.until(() -> HealthCheckHost.queries.size() == 1);
            Robolectric.buildActivity(HomeActivity.class).setup();
            Await.until(() -> HealthCheckHost.queries.size() == 2);
            Map<String, String> first = HealthCheckHost.queries.get(0);
            assertEquals(DeviceIds.getId(RuntimeEnvironment.getApplication()), first.get("id"));
            assertEquals("1", first.get("sequence"));
            assertEquals("Boston Subway", first.get("app"));
            assertEquals("2", HealthCheckHost.queries.get(1).get("sequence"));

            server.stop();
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(HomeActivity.class).setup();
            Await.until(() -> analytics.events.contains("healthcheck_failure"));
        } finally {
            server.stop();
            AppConfig.serverUrl = serverUrl;
        }
    }

}
