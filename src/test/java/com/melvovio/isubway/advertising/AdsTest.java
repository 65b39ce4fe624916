/*
 * Drives HomeActivity under Robolectric to check ad setup and the blended interstitial gate. The
 * first test checks that starting the activity completes AdManager setup, publishes ad readiness
 * to the main view model, copies the banner and interstitial ids into AdConfig and fills the
 * banner. It then moves the process lifecycle to check the background and foreground events. The
 * second test fires MAJOR_INTERACTION interstitials with a listener that counts dismissals. It
 * checks they are refused during onboarding, within a cool-down after one has shown, and once a
 * subscription purchase is present.
 */
package com.melvovio.isubway.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.advertising.MelvovioBanner;
import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.isubway.onboarding.OnboardingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ads.AdInteractionListener;
import ads.AdStateTracker;
import ads.UpsellMode;
import setup.AdConfig;
import subscription.BillingManager;
import subscription.MoneyState;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs both before and after each test, so remote values and purchases set by one test never
     * reach the next, even when a test fails.
     */
    @Before
    @After
    public void reset() {
        MoneyState.reset();
    }

    @Test
    public void startSetsUpAdsFromRemoteConfigAndTracksBackground() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the tasks posted during activity setup, which the ad setup assertions below
        // depend on.
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.setupDone);
        assertEquals(Boolean.TRUE, activity.mainViewModel.getAdReady().getValue());
        assertEquals("banner", AdConfig.bannerId);
        assertEquals("interstitial", AdConfig.interstitialId);
        assertEquals("Ad: banner", ((TextView) ((MelvovioBanner) activity.findViewById(R.id.ad_banner)).adView.getChildAt(0)).getText().toString());

        // The app goes to the background and comes back (the process lifecycle is driven here:
        // activities of earlier tests still count as running)
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Setting RESUMED first makes the following step down to STARTED a real state change,
        // which observers see as the app leaving the foreground.
        process.setCurrentState(Lifecycle.State.RESUMED);
        process.setCurrentState(Lifecycle.State.STARTED);
        assertTrue(analytics.events.contains("Ad_Manager_Background"));
        assertTrue(AdStateTracker.getInstance().inBackground);
        process.setCurrentState(Lifecycle.State.RESUMED);
        assertTrue(analytics.events.contains("Ad_Manager_Foreground"));
    }

    @Test
    public void blendedInterstitialIsGatedByOnboardingCoolDownAndPurchases() throws Exception {
        // The blended-mode remote value is set before the activity is built.
        MoneyState.remote("ad_interstitial_blended_mode", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // commit() writes at once, so the debug flag is stored before the first trigger.
        activity.getSharedPreferences("ads_prefs", 0).edit().putBoolean("blended_ads_debug", true).commit();
        // A one-element array lets the anonymous listener count dismissals, because an inner class
        // can only capture effectively final locals.
        int[] dismissed = {0};
        AdInteractionListener listener = new AdInteractionListener() {
            @Override
            public void onAdDismissed() {
                dismissed[0]++;
            }

            @Override
            public void onShowFailed() {
            }
        };

        // While onboarding is in progress the trigger must show nothing, so the count stays at 0.
        OnboardingManager.getInstance().inProgress = true;
        trigger(activity, listener);
        assertEquals(0, dismissed[0]);
        OnboardingManager.getInstance().inProgress = false;

        trigger(activity, listener);
        assertEquals(1, dismissed[0]);
        View overlay = activity.findViewById(R.id.ad_debug_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay takes the colour for the major mode, which is the mode the trigger helper
        // always passes.
        assertEquals(activity.getColor(R.color.ad_debug_major), ((ColorDrawable) overlay.getBackground()).getColor());
        // A second one inside the cool-down is refused; after it, one shows again
        trigger(activity, listener);
        // Same count as before: the second request, one second after the first, falls inside the
        // cool-down.
        assertEquals(1, dismissed[0]);
        // Ten seconds of looper time runs past the cool-down and also hides the overlay.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
        trigger(activity, listener);
        assertEquals(2, dismissed[0]);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Owning a monthly subscription stops any further interstitial, even though the cool-down
        // has run out.
        BillingManager.getInstance().purchases = Collections.singletonList(new Purchase("{\"productIds\":[\"standard_monthly\"]}", ""));
        trigger(activity, listener);
        assertEquals(2, dismissed[0]);
    }

    /**
     * Fires one request, then advances the main looper by one second, which the counts above show
     * is enough for a shown ad to be dismissed and reported to the listener.
     */
    private static void trigger(HomeActivity activity, AdInteractionListener listener) {
        BlendedInterstitialManager.triggerInterstitial(activity, UpsellMode.MAJOR_INTERACTION, listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
