/*
 * Tests the PDF map entry on the about screen against a local HTTP server provided by the StandIn
 * rule. A good answer is saved to the cache directory, and a second click reports the cached copy.
 * Answers that are HTML, or that give no content type, end in the failure toast. The result
 * arrives from a background thread, so the tests wait for the toast text.
 */
package app.shortcuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melvovio.isubway.app.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import config.AppConfig;
import standin.PdfMapHost;
import testing.Await;
import testing.StandIn;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class PdfMapDownloadTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aboutEntryDownloadsTheMapOnceThenSaysItIsSaved() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.about_pdf_map).performClick();
        awaitToast("PDF map saved: boston.pdf");
        // The saved file must match, byte for byte, the PDF the host serves.
        assertArrayEquals(Files.readAllBytes(PdfMapHost.MAPS.resolve("boston.pdf")), Files.readAllBytes(new File(activity.getCacheDir(), "boston.pdf").toPath()));

        activity.findViewById(R.id.about_pdf_map).performClick();
        // Checked with no wait, so the cached message is shown at once on the second click.
        assertEquals(activity.getString(R.string.pdf_map_cached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNotAPdfFailsAndSavesNothing() throws Exception {
        // A captive portal answers every path with its sign-in page.
        standIn.server.server.createContext("/portal/", exchange -> {
            // An HTML page served with status 200, so only the content type and the body reveal
            // that it is not a PDF.
            byte[] page = "<html><body>Sign in to use this network</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        // Every request from the app now goes under /portal and reaches the handler above.
        AppConfig.serverUrl = standIn.server.url() + "/portal";
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.about_pdf_map).performClick();
        awaitToast(activity.getString(R.string.pdf_map_failed));
        // A rejected answer must leave no file behind in the cache.
        assertFalse(new File(activity.getCacheDir(), "boston.pdf").exists());
    }

    @Test
    public void anAnswerNamingNoTypeFails() throws Exception {
        standIn.server.server.createContext("/untyped/", exchange -> {
            // The body is the four bytes "%PDF", and the length declared matches them, but no
            // Content-Type header is sent; that alone must cause the failure.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("%PDF".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        AppConfig.serverUrl = standIn.server.url() + "/untyped";
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.about_pdf_map).performClick();
        awaitToast(activity.getString(R.string.pdf_map_failed));
    }

    /** The download's result reaches the main looper from OkHttp's thread. */
    private static void awaitToast(String text) {
        // Polls until the latest toast equals text, since the toast is posted to the main looper
        // later.
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
