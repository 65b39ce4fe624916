/*
 * Starts HomeActivity under Robolectric to check the main screen and the top-menu buttons. The
 * first test checks that the activity registers itself as AppHolder's facade, puts a
 * MapActionListener fragment in the map container and shows the top menu. The second clicks About,
 * Shortcuts and hide-menu, and checks that each logs its analytics event and opens its drawer, but
 * only while the other side's drawer is shut. The click and settle helpers pump the looper and
 * draw frames, because the drawer state only changes once its animation has run.
 */
package com.melvovio.isubway.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.map.MapActionListener;
import core.AppHolder;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsMainScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertSame(activity, AppHolder.instance.facade);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof MapActionListener);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_menu).getVisibility());
    }

    @Test
    public void topButtonsOpenOneDrawerAtATime() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);

        click(activity, R.id.about_button);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertTrue(analytics.events.contains("MapView_Main_AboutButton"));
        // The Shortcuts drawer stays shut while About is open.
        click(activity, R.id.shortcuts_button);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END));

        // About must be closed and settled before Shortcuts can open; otherwise the click would be
        // refused as before.
        activity.drawerLayout.closeDrawer(Gravity.START);
        settle(activity);
        click(activity, R.id.shortcuts_button);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
        assertTrue(activity.isShortcutsDrawerOpen());
        assertTrue(analytics.events.contains("MapView_Main_ShortcutsButton"));
        // The rule holds the other way too: with Shortcuts open, About stays shut.
        click(activity, R.id.about_button);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));

        // Hiding the menu makes the top bar GONE, so it takes no layout space, rather than just
        // invisible.
        click(activity, R.id.hide_menu_button);
        assertEquals(View.GONE, activity.findViewById(R.id.top_menu).getVisibility());
    }

    private static void click(HomeActivity activity, int id) {
        // performClick runs the listener at once; settle then lets any drawer animation finish
        // before the caller asserts.
        activity.findViewById(id).performClick();
        settle(activity);
    }

    /** Runs the drawer animations: Robolectric draws no frames by itself. */
    private static void settle(HomeActivity activity) {
        // A 1x1 bitmap is enough, because drawing only needs to advance the animations, not
        // produce an image.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms give one second of looper time, with a draw after each step so the
        // animation moves forward.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
