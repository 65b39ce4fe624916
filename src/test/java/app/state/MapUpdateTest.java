package app.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.melvovio.svg.library.NetworkMapTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.svg.library.MelvovioMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.citymap.BundleVersionUtils;
import app.citymap.OtaManager;
import config.AppConfig;
import standin.BundleHost;
import standin.StandInServer;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class MapUpdateTest {

    @Rule
    public TemporaryFolder bundles = new TemporaryFolder();

    private StandInServer server;
    private String serverUrl;

    @Before
    public void startHost() throws Exception {
        BundleHost.folder = bundles.getRoot();
        server = StandInServer.start();
        serverUrl = AppConfig.serverUrl;
        AppConfig.serverUrl = server.url();
        // The host always holds the bundle the app ships with.
        zip("boston-v4.0.zip", "4.0", false);
    }

    @After
    public void stopHost() {
        AppConfig.serverUrl = serverUrl;
        server.stop();
    }

    @Test
    public void newerBundleIsDownloadedInstalledAndShown() throws Exception {
        zip("boston-v4.1.zip", "4.1", false);
        HomeActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        waitFor(() -> "boston-v4.1.zip".equals(prefs.getString("last_working_version", null))
                && !activity.mainViewModel.getUpdateInProgress().getValue());
        assertNull(prefs.getString("available_version", null));
        assertTrue(OtaManager.loadPackageJson(activity).contains("\"version\": \"4.1\""));
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        waitFor(() -> shadowOf(mapView).getLastLoadDataWithBaseURL() != null
                && shadowOf(mapView).getLastLoadDataWithBaseURL().data.contains("data-version=\"4.1\""));
    }

    @Test
    public void brokenBundleIsBlacklistedAndTheWorkingOneStays() throws Exception {
        zip("boston-v4.2.zip", "4.2", true);
        HomeActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        waitFor(() -> prefs.getString("blacklist_version_null", null) != null
                && !activity.mainViewModel.getUpdateInProgress().getValue());
        assertEquals("boston-v4.2.zip", prefs.getString("blacklist_version_null", null));
        assertEquals("boston-v4.0.zip", prefs.getString("last_working_version", null));
        assertTrue(OtaManager.loadMapSvg(activity).contains("data-version=\"4.0\""));
        assertFalse(new File(activity.getDir("ota", Context.MODE_PRIVATE), "boston-v4.2.zip").exists());
    }

    @Test
    public void sameBundleIsNotDownloadedUntilRefreshFindsANewer() throws Exception {
        HomeActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        waitFor(() -> !activity.mainViewModel.getUpdateInProgress().getValue());
        assertArrayEquals(new String[] {"boston-v4.0.zip"}, activity.getDir("ota", Context.MODE_PRIVATE).list());
        assertEquals("boston-v4.0.zip", prefs.getString("last_working_version", null));

        zip("boston-v4.1.zip", "4.1", false);
        activity.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> "boston-v4.1.zip".equals(prefs.getString("last_working_version", null)));
    }

    @Test
    public void versionsCompareByNumber() {
        assertTrue(BundleVersionUtils.isNewerVersion("boston-v4.1.zip", "boston-v4.0.zip"));
        assertFalse(BundleVersionUtils.isNewerVersion("boston-v4.0.zip", "boston-v4.0.zip"));
        assertFalse(BundleVersionUtils.isNewerVersion("boston-v4.0.zip", "boston-v4.1.zip"));
        assertTrue(BundleVersionUtils.isNewerVersion("boston-v4.10.zip", "boston-v4.9.zip"));
        assertTrue(BundleVersionUtils.isNewerVersion("boston-v4.1.2.zip", "boston-v4.1.zip"));
        assertFalse(BundleVersionUtils.isNewerVersion("boston-v4.1.zip", "boston-v4.1.2.zip"));
        assertTrue(BundleVersionUtils.isNewerVersion("boston-v4.0.zip", null));
        assertFalse(BundleVersionUtils.isNewerVersion("boston-v5.0.zip", "boston-v4.0.zip"));
        // A city whose name holds a 'v'.
        assertTrue(BundleVersionUtils.isNewerVersion("vienna-v4.3.zip", "vienna-v4.2.zip"));
    }

    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** A zip of the bundle's text files with its version changed; a broken one lacks the map. */
    private void zip(String name, String version, boolean broken) throws Exception {
        File source = new File("src/main/bundle/boston-v4.0");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(bundles.getRoot(), name)))) {
            for (File file : source.listFiles()) {
                if (broken && !file.getName().equals("package.json")) {
                    continue;
                }
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (file.getName().equals("package.json") || file.getName().equals("map.svg")) {
                    text = text.replace("\"4.0\"", "\"" + version + "\"");
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }
}
