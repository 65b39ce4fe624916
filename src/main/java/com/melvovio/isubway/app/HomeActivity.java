/*
 * Adds ads, health-check reporting, keyboard measuring and the migration upsell to the main
 * screen. onCreate runs the parent's setup first and then wires in the ads, the reporter and the
 * keyboard popup. onResume posts the upsell check, and onDestroy closes the popup before the
 * parent tears down.
 */
package com.melvovio.isubway.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.melvovio.isubway.advertising.AdManager;
import com.melvovio.isubway.advertising.AdsStateListener;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import java.lang.ref.WeakReference;

import device.DeviceInfo;
import healthcheck.HealthCheckReporter;
import keyboard.KeyboardHelperPopup;
import migration.MigrationManager;
import state.MigrationState;
import subscription.BillingManager;
import uk.co.mxdata.bostonsubway.R;

/**
 * The launcher activity: the main screen of {@link AppFacade}.
 */
public class HomeActivity extends AppFacade implements AdsStateListener {

    /** Main screens created in this process. */
    public static int instanceCount;
    /** Measures the soft keyboard for the search list (MainViewModel.getKeyboardHeight). */
    public KeyboardHelperPopup keyboardPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The count is raised before super.onCreate, so every creation counts, including a
        // recreation of the screen.
        instanceCount++;
        // Must come first, because it sets the layout and mainViewModel that the lines below use.
        super.onCreate(savedInstanceState);
        AdManager.adsStateListener = this;
        AdManager.initAds(this);
        // AdManager.instance is static, so only the first main screen in the process creates it
        // and subscribes it to the process lifecycle.
        if (AdManager.instance == null) {
            AdManager.instance = new AdManager();
            AdManager.instance.observeLifecycle(ProcessLifecycleOwner.get());
        }
        BlendedInterstitialManager.getInstance().debugViewRef = new WeakReference(findViewById(R.id.ad_debug_overlay));
        // Removes the banner at once when ads were removed before this screen existed.
        if (AdManager.isAdsRemoved()) {
            onAdsRemoved();
        }

        HealthCheckReporter reporter = HealthCheckReporter.getInstance();
        // The application context is held weakly so the reporter does not keep this activity
        // alive.
        reporter.context = new WeakReference(getApplicationContext());
        reporter.userAgent = DeviceInfo.getUserAgent(this);
        // These flags are read from billing once here, and this code does not refresh them.
        reporter.hasBulkIap = BillingManager.getInstance().containsSku("lifetime_saver");
        reporter.hasAdsIap = BillingManager.getInstance().containsSku("remove_ads");
        reporter.hasSubscription = BillingManager.getInstance().hasSubscription();
        reporter.onAppName(getString(R.string.app_name));

        keyboardPopup = new KeyboardHelperPopup(this);
        keyboardPopup.listener = (keyboardHeight, visibleHeight) -> mainViewModel.getKeyboardHeight().setValue(keyboardHeight);
        View content = findViewById(android.R.id.content);
        // Posted because showAtLocation needs the content view attached to a window, and the
        // isFinishing check skips it if the screen is closing in between.
        content.post(() -> {
            if (!isFinishing()) {
                keyboardPopup.showAtLocation(content, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once resumed: the migration popup shows only over a resumed activity.
        handler.post(() -> {
            MigrationManager migration = MigrationState.getMigrationManager();
            if (migration.shouldShowUpsell(this)) {
                migration.showUpsell(this, 0, 0, "trigger");
            }
        });
    }

    /** Ads are removed: the banner goes. */
    public void onAdsRemoved() {
        View banner = findViewById(R.id.ad_banner);
        // The banner can already be gone, so repeated calls do nothing.
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the window goes, so it does not outlive the activity.
        keyboardPopup.dismiss();
        super.onDestroy();
    }
}
