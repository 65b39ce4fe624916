/*
 * Drives the home screen's debug menu under Robolectric. Each test sets AppConfig.debug and builds
 * HomeActivity. It waits for the start's map update, then opens the menu from the about screen's
 * debug entry. Rows are found by their exact text among the direct children of the menu's list,
 * and a section header must be tapped before its rows appear. The tests switch the server
 * environment, download a bundle and ask billing about a free trial, waiting on toasts for the
 * asynchronous ones.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import server.ServerConnection;
import settings.AppSettings;
import uk.co.mxdata.bostonsubway.R;
import testing.Await;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private HomeActivity activity;
    private DebugMenuFragment menu;

    @Before
    public void openMenu() throws Exception {
        AppConfig.debug = true;
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The start's own map update ends first.
        Await.until(() -> !activity.mainViewModel.getUpdateInProgress().getValue());
        activity.findViewById(R.id.about_debug_menu).performClick();
        // Runs the posted fragment transaction so the fragment tagged debug can be found.
        ShadowLooper.idleMainLooper();
        menu = (DebugMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("debug");
    }

    @After
    public void stop() {
        AppConfig.debug = false;
        // Both fields are static, so without this reset a test's debug flag or environment would
        // carry into later tests.
        AppSettings.environment = 1;
    }

    @Test
    public void sectionsExpandAndTheServerRowsSwitchEnvironment() {
        // Rows of a collapsed section are absent from the list, so find returns null until the
        // header is tapped.
        assertNull(find("Staging server"));
        tap("Server (production)");
        tap("Staging server");
        assertEquals(2, AppSettings.environment);
        // Environment 2 points the connection at the configured server URL plus /staging;
        // production uses the URL as it is.
        assertEquals(AppConfig.serverUrl + "/staging", ServerConnection.getInstance().baseUrl());
        tap("Production server");
        assertEquals(AppConfig.serverUrl, ServerConnection.getInstance().baseUrl());
        tap("Server (production)");
        assertNull(find("Staging server"));
    }

    @Test
    public void bundleRowDownloadsTheBundleTheServerHolds() {
        tap("Staging");
        tap("Download bundle");
        Await.until(() -> "bundle downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The bundle name the server holds ends up as available_version in the ota_prefs
        // preferences.
        assertEquals("boston-v4.1.zip", activity.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE).getString("available_version", null));
    }

    @Test
    public void billingRowChecksTheFreeTrial() {
        tap("Billing");
        tap("Free trial available?");
        Await.until(() -> "Free trial available".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void tap(String text) {
        View row = find(text);
        // The row's text is the assertion message, naming which row was missing.
        assertTrue(text, row != null);
        row.performClick();
        // Click handlers may post work to the main looper; idling it runs that work before the
        // next check.
        ShadowLooper.idleMainLooper();
    }

    private View find(String text) {
        ViewGroup list = menu.list;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // contentEquals compares the row's CharSequence, which may carry styling, with the
            // plain string.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }
}
