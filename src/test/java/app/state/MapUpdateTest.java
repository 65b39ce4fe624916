/*
 * Tests over-the-air updates of map bundles against a local bundle host: installing a newer
 * bundle, blacklisting a broken one, skipping the bundle already held, ordering by version,
 * dropping cut-off downloads, and restoring the map after a failed install for another city. The
 * results are read from keys in the "ota_prefs" preferences, from the files in the "ota"
 * directory, and from the OtaManager loaders. BundleHost.folder is static and chooses which zips
 * the host serves, so tests set it before start and resetHost puts it back after each test.
 */
package app.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.svg.library.MelvovioMapView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.citymap.OtaListener;
import app.citymap.OtaManager;
import standin.BundleHost;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MapUpdateTest {

    /** The build puts the bundle host's zips here: the shipped bundle and a newer one. */
    private static final File BUNDLES = new File(System.getProperty("standin.bundles", "target/bundles"));

    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @After
    public void resetHost() {
        // Without this reset, a folder chosen in one test would stay in force for the next.
        BundleHost.folder = BUNDLES;
    }

    @Test
    public void newerBundleIsDownloadedInstalledAndShown() throws Exception {
        HomeActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        // The update is done once the new version is recorded as working and no update is in
        // progress.
        Await.until(() -> "boston-v4.1.zip".equals(prefs.getString("last_working_version", null))
                && !activity.mainViewModel.getUpdateInProgress().getValue());
        // The pending version is cleared once it is installed.
        assertNull(prefs.getString("available_version", null));
        assertTrue(OtaManager.loadPackageJson(activity).contains("\"version\": \"4.1\""));
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        // The map view loads its content later, so the test waits until the last loaded page
        // carries the new version.
        Await.until(() -> shadowOf(mapView).getLastLoadDataWithBaseURL() != null
                && shadowOf(mapView).getLastLoadDataWithBaseURL().data.contains("data-version=\"4.1\""));
    }

    @Test
    public void brokenBundleIsBlacklistedAndTheWorkingOneStays() throws Exception {
        BundleHost.folder = new File(BUNDLES.getParentFile(), "bundles-broken");
        HomeActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        Await.until(() -> prefs.getString("blacklist_version_null", null) != null
                && !activity.mainViewModel.getUpdateInProgress().getValue());
        // The broken 4.2 bundle is recorded under the blacklist key, while 4.0 stays as the
        // working version.
        assertEquals("boston-v4.2.zip", prefs.getString("blacklist_version_null", null));
        assertEquals("boston-v4.0.zip", prefs.getString("last_working_version", null));
        assertTrue(OtaManager.loadMapSvg(activity).contains("data-version=\"4.0\""));
        // The broken zip is not kept in the "ota" directory.
        assertFalse(new File(activity.getDir("ota", Context.MODE_PRIVATE), "boston-v4.2.zip").exists());
    }

    @Test
    public void sameBundleIsNotDownloadedUntilRefreshFindsANewer() throws Exception {
        // The assets hold only the shipped bundle.
        BundleHost.folder = new File(BUNDLES.getParentFile(), "assets");
        HomeActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        Await.until(() -> !activity.mainViewModel.getUpdateInProgress().getValue());
        // Serving only the shipped bundle adds nothing: the directory holds 4.0 alone.
        assertArrayEquals(new String[] {"boston-v4.0.zip"}, activity.getDir("ota", Context.MODE_PRIVATE).list());
        assertEquals("boston-v4.0.zip", prefs.getString("last_working_version", null));

        BundleHost.folder = BUNDLES;
        activity.findViewById(R.id.refresh_button).performClick();
        // Refresh checks the host again, and the newer 4.1 is found and installed.
        Await.until(() -> "boston-v4.1.zip".equals(prefs.getString("last_working_version", null)));
    }

    @Test
    public void bundlesAreKeptAndInstalledByVersionNotByText() throws Exception {
        // The app reads a bundle's version from its file name only, so the built zip serves as each.
        BundleHost.folder = temp.newFolder();
        // Each round adds one copy of the 4.1 zip under a higher version name and starts a fresh
        // activity. The newest name must win each time, so 4.10 has to beat 4.3, although as text
        // "4.10" sorts before "4.3".
        for (String version : new String[] {"4.2", "4.3", "4.10"}) {
            Files.copy(new File(BUNDLES, "boston-v4.1.zip").toPath(), new File(BundleHost.folder, "boston-v" + version + ".zip").toPath());
            HomeActivity activity = start();
            SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
            Await.until(() -> ("boston-v" + version + ".zip").equals(prefs.getString("last_working_version", null))
                    && !activity.mainViewModel.getUpdateInProgress().getValue());
            // A copied zip with a higher version name must not be blacklisted.
            assertNull(prefs.getString("blacklist_version_null", null));
        }
        String[] kept = RuntimeEnvironment.getApplication().getDir("ota", Context.MODE_PRIVATE).list();
        // After sorting as text, "boston-v4.10.zip" comes before "boston-v4.3.zip". Only these two
        // remain, and 4.2 has been removed.
        Arrays.sort(kept);
        assertArrayEquals(new String[] {"boston-v4.10.zip", "boston-v4.3.zip"}, kept);
    }

    @Test
    public void aBundleCutOffMidwayIsNotKeptAndComesWholeLater() throws Exception {
        AtomicBoolean cut = new AtomicBoolean();
        standIn.server.server.removeContext("/bundles/");
        standIn.server.server.createContext("/bundles/", exchange -> {
            byte[] zip = Files.readAllBytes(new File(BUNDLES, "boston-v4.1.zip").toPath());
            // The full length is declared but only half the zip is written before closing, so the
            // body arrives cut off. cut records that this handler ran.
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip, 0, zip.length / 2);
            cut.set(true);
            exchange.close();
        });
        HomeActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        Await.until(() -> cut.get() && !activity.mainViewModel.getUpdateInProgress().getValue());
        // The partial zip is not kept; only the shipped 4.0 bundle remains.
        assertArrayEquals(new String[] {"boston-v4.0.zip"}, activity.getDir("ota", Context.MODE_PRIVATE).list());

        standIn.server.server.removeContext("/bundles/");
        // The normal host comes back, so the next refresh gets the whole zip.
        standIn.server.server.createContext("/bundles/", new BundleHost());
        activity.findViewById(R.id.refresh_button).performClick();
        Await.until(() -> "boston-v4.1.zip".equals(prefs.getString("last_working_version", null)));
    }

    @Test
    public void aFailedInstallOfAnotherCityRestoresTheWorkingMap() throws Exception {
        BundleHost.folder = new File(BUNDLES.getParentFile(), "assets");
        HomeActivity activity = start();
        Await.until(() -> !activity.mainViewModel.getUpdateInProgress().getValue());
        List<String> failures = new ArrayList<>();
        // The host serves only the shipped bundle, so this city's zip cannot be fetched.
        OtaManager.installCity(activity, "cambridge", "cambridge-v4.0.zip", new OtaListener() {
            public void onDownloadComplete() {
            }

            public void onDownloadFailed(String error) {
                failures.add(error);
            }
        });
        // Checked right after the call, with no wait: the failure has already been reported, with
        // this message.
        assertEquals(List.of("Files Don't Exist"), failures);
        // The working 4.0 map is still the one loaded.
        assertTrue(OtaManager.loadMapSvg(activity).contains("data-version=\"4.0\""));
    }

    private HomeActivity start() {
        // Each call builds a new activity through its full lifecycle, which starts a new update
        // check.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }
}
