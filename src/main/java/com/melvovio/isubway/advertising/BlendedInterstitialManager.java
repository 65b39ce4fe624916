/*
 * Holds blended-interstitial state in a lazily created shared instance that also registers itself
 * with the ads registry. triggerInterstitial schedules a MapLoadTask, but only for users without
 * purchases while the remote config blended-mode flag is on; unPauseAds clears the pause flag,
 * logs an analytics event and triggers a minor-interaction interstitial. The ad callbacks mostly
 * log, with onAdShown also marking the app log. showDebugOverlay colours a weakly held debug text
 * view by interaction type and starts a timer for it, but only while the debug preference is on.
 */
package com.melvovio.isubway.advertising;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.analytics.AnalyticsManager;

import java.lang.ref.WeakReference;

import subscription.Logger;

import tracking.AppLog;

import timers.DebugOverlayTimer;

import tasks.MapLoadTask;

import subscription.BillingManager;

import setup.ServiceLocator;

import uk.co.mxdata.bostonsubway.R;

import remoteconfig.RemoteConfig;

import ads.AdInteractionListener;
import ads.AdLoadFailureListener;
import ads.AdShownListener;
import ads.AdsRegistry;
import ads.BlendedInterstitialConfig;
import ads.BlendedPolicy;
import ads.UpsellMode;

public final class BlendedInterstitialManager
    implements AdInteractionListener,
               AdShownListener,
               AdLoadFailureListener {
  public static BlendedInterstitialManager instance;
  public long lastShownMillis;
  public BlendedInterstitialConfig config;
  public BlendedPolicy policy;
  /**
   * Cleared by InterstitialRestrictionTimer when its ten seconds run out.
   */
  public boolean interstitialRestricted;
  public boolean adsPaused;
  /**
   * Held weakly so the manager does not keep the debug text view alive; a cleared reference makes
   * showDebugOverlay do nothing.
   */
  public WeakReference debugViewRef;
  public CountDownTimer restrictionTimer;

  /**
   * A null context means debug is off. Otherwise the flag is read from private preferences.
   */
  public static boolean isBlendedDebug(Context context) {
    return context == null ?
        false : context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).getBoolean("blended_ads_debug", false);
  }

  public static BlendedInterstitialManager getInstance() {
    if (instance == null) {
      BlendedInterstitialManager blendedInterstitialManager = new BlendedInterstitialManager();
      blendedInterstitialManager.lastShownMillis = 0L;
      BlendedInterstitialConfig config = new BlendedInterstitialConfig();
      config.timestampMillis = 0L;
      config.enabled = false;
      // Defaults: disabled, a 5400 second (90 minute) interval, at most 2 per session and a 60
      // second cooldown.
      config.intervalSeconds = 5400L;
      config.maxPerSession = 2L;
      config.cooldownSeconds = 60L;
      blendedInterstitialManager.config = config;
      blendedInterstitialManager.policy = BlendedPolicy.getDefault();
      blendedInterstitialManager.interstitialRestricted = false;
      blendedInterstitialManager.adsPaused = false;
      instance = blendedInterstitialManager;
      AdsRegistry.getInstance().blendedManager = blendedInterstitialManager;
    }
    return instance;
  }

  public static void triggerInterstitial(FragmentActivity fragmentActivity, UpsellMode upsellMode, AdInteractionListener adInteractionListener) {
    if (!BillingManager.getInstance().hasPurchases() && isBlendedModeEnabled()) {
      Logger.log("h", "triggerBlendedInterstitial");
      // The task runs on the main thread 500 ms later, whatever thread made the call.
      new Handler(Looper.getMainLooper()).postDelayed(new MapLoadTask(fragmentActivity, upsellMode, adInteractionListener, 3), 500L);
    }
  }

  public static void unPauseAds(FragmentActivity fragmentActivity) {
    if (isBlendedModeEnabled()) {
      Logger.log("h", "unPauseAds");
      Bundle bundle = new Bundle();
      bundle.putString("ads_unpaused", "h");
      AnalyticsManager.getInstance().logEvent("user_action", bundle);
      getInstance().adsPaused = false;
      // The manager passes itself as the interaction listener; triggerInterstitial checks
      // purchases again, so a paying user is unpaused but gets no interstitial.
      BlendedInterstitialManager.triggerInterstitial(fragmentActivity, UpsellMode.MINOR_INTERACTION, BlendedInterstitialManager.getInstance());
    }
  }

  public static boolean isBlendedModeEnabled() {
    // Read on every call, so a config update takes effect at the next trigger or unpause.
    return RemoteConfig.getInstance().getBoolean("ad_interstitial_blended_mode");
  }

  @Override
  public void onAdShown() {
    // Assumes an AppLog is registered in the ServiceLocator, since the result is cast to that
    // type.
    AppLog appLog = (AppLog)ServiceLocator.getInstance().get(AppLog.class);
    appLog.adShown = true;
    Logger.log("ADVERTISING_BUSINESS_LOGIC", "Ad shown");
  }

  @Override
  public void onAdDismissed() {
    Logger.log("ADVERTISING_BUSINESS_LOGIC", "Ad dismissed");
  }

  @Override
  public void onAdLoadFailed() {
    Logger.log("ADVERTISING_BUSINESS_LOGIC", "Show Ad Failed");
  }

  @Override
  public void onShowFailed() {
    Logger.log("ADVERTISING_BUSINESS_LOGIC", "Show Ad Failed");
  }

  public final void showDebugOverlay(UpsellMode upsellMode) {
    Logger.log("h", "triggerInteractionType [" + upsellMode + "]");
    // The view must still exist and have a context; otherwise the method only logs.
    if (this.debugViewRef != null && this.debugViewRef.get() != null && ((TextView)this.debugViewRef.get()).getContext() != null) {
      TextView textView = (TextView)this.debugViewRef.get();
      if (BlendedInterstitialManager.isBlendedDebug(textView.getContext())) {
        textView.setVisibility(View.VISIBLE);
        // A null or unlisted mode falls through to white.
        if (upsellMode == UpsellMode.MAJOR_INTERACTION) {
          textView.setBackgroundColor(textView.getContext().getColor(R.color.ad_debug_major));
        } else if (upsellMode == UpsellMode.MINOR_INTERACTION) {
          textView.setBackgroundColor(textView.getContext().getColor(R.color.ad_debug_minor));
        } else if (upsellMode == UpsellMode.TIMER) {
          textView.setBackgroundColor(textView.getContext().getColor(R.color.ad_debug_timer));
        } else if (upsellMode == UpsellMode.BLOCKED_MODE) {
          textView.setBackgroundColor(textView.getContext().getColor(R.color.ad_debug_block));
        } else {
          textView.setBackgroundColor(textView.getContext().getColor(R.color.white));
        }
        // A timer already running hides the overlay when it ends; it clears this field then.
        if (this.restrictionTimer == null) {
          this.restrictionTimer = new DebugOverlayTimer(this, textView, 1, 4000L).start();
        }
      } else {
        // The overlay is hidden whenever the debug preference is off.
        textView.setVisibility(View.GONE);
      }
    }
  }
}
