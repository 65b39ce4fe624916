package app.shortcuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import config.AppConfig;
import standin.PdfMapHost;
import standin.StandInServer;
import testing.Await;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class PdfMapDownloadTest {
    private final String serverUrl = AppConfig.serverUrl;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        AppConfig.serverUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        AppConfig.serverUrl = serverUrl;
    }

    @Test
    public void aboutEntryDownloadsTheMapOnceThenSaysItIsSaved() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.about_pdf_map).performClick();
        awaitToast("PDF map saved: boston.pdf");
        assertArrayEquals(Files.readAllBytes(PdfMapHost.MAPS.resolve("boston.pdf")), Files.readAllBytes(new File(activity.getCacheDir(), "boston.pdf").toPath()));

        activity.findViewById(R.id.about_pdf_map).performClick();
        assertEquals(activity.getString(R.string.pdf_map_cached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNotAPdfFailsAndSavesNothing() throws Exception {
        AppConfig.serverUrl = server.url() + "/portal";
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.about_pdf_map).performClick();
        awaitToast(activity.getString(R.string.pdf_map_failed));
        assertFalse(new File(activity.getCacheDir(), "boston.pdf").exists());
    }

    /** The download's result reaches the main looper from OkHttp's thread. */
    private static void awaitToast(String text) {
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
