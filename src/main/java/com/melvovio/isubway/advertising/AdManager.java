/*
 * Holds process-wide ad state in static fields and links remote config, the ad state tracker and
 * the home screen. initAds registers a kind-0 RemoteConfigCallback that reapplies the ad ids on
 * every config update, then fetches config with a kind-5 callback that finishes set-up.
 * setAdsRemoved marks ads removed both here and in the tracker, removes each registered banner and
 * tells the state listener. A lifecycle observer, once registered, flags the tracker as in
 * background on pause and in foreground on resume, and logs an analytics event for each.
 */
package com.melvovio.isubway.advertising;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.melvovio.advertising.MelvovioBanner;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.app.HomeActivity;

import java.util.ArrayList;

import remoteconfig.RemoteConfig;

import setup.AdConfig;

import ads.AdBannerListener;
import ads.AdLog;
import ads.AdStateTracker;

/**
 * <ul>
 * <li><b>Remove ads:</b> Applies the funcionality when a remove ad's purchase is made.</li>
 * <li><b>Apply remote config:</b> Applies the advertising configuration from remote config.</li>
 * </ul>
 *
 */
public final class AdManager {

  public static AdManager instance;
  /**
   * Set to true only by the kind-5 RemoteConfigCallback, so initAds calls made before the first
   * fetch completes register their callbacks again.
   */
  public static boolean setupDone = false;
  /**
   * No method here sets it back to false; the tracker's own flag is set alongside it.
   */
  public static boolean adsRemoved = false;

  // Listeners
  public static AdLoadListener adLoadListener;
  public static AdsStateListener adsStateListener;
  /**
   * App lifecycle observer (ad state tracking)
   */
  public LifecycleObserver lifecycleObserver;

  public static boolean isAdsRemoved() {
    return adsRemoved;
  }

  /**
   * <p>Sets the system wide state that ads are removed.</p>
   */
  public static void setAdsRemoved() {
    adsRemoved = true;

    AdStateTracker adStateTracker = AdStateTracker.getInstance();
    AdLog.debug("b0", "setAdvertisingInAppPurchaseState data[A6h5J8ucr6]");
    adStateTracker.adsRemoved = true;
    AdLog.debug("b0", "notifyListenersOfStateChange");
    // Every non-null listener is cast to MelvovioBanner, so anything registered here must be of that
    // type.
    for (AdBannerListener listener : (ArrayList<AdBannerListener>) adStateTracker.listeners) {
      if (listener != null) {
        MelvovioBanner banner = (MelvovioBanner) listener;
        AdLog.debug("MelvovioBanner", "onRemoveAdsStateChange");
        banner.removeBanner();
      }
    }

    // The state listener must be a HomeActivity, since it is cast to one before onAdsRemoved is
    // called.
    if (adsStateListener != null) {
      ((HomeActivity) adsStateListener).onAdsRemoved();
    }
  }

  public static void applyRemoteConfig() {

    int backoffSeconds = (int) RemoteConfig.getInstance().getLong("ad_interstitial_backoff_seconds");
    AdLog.info("f0", "setInterstitialBackOffSeconds = " + backoffSeconds);
    AdLog.debug("b", "setInterstitialBackOffDelay [" + backoffSeconds + "]");
    AdConfig.interstitialBackOffSeconds = backoffSeconds;

    String banner = RemoteConfig.getInstance().getString("ad_admob_banner_id");

    // Example: with the adaptive flag false the standard "ad_admob_banner_id" is used; with it
    // true that value is read first and then replaced by the adaptive id.
    boolean adaptive = RemoteConfig.getInstance().getBoolean("ad_adaptive_banners_enabled");
    if (adaptive) {
      banner = RemoteConfig.getInstance().getString("ad_admob_adaptive_banner_id");
    }

    String interstitial = RemoteConfig.getInstance().getString("ad_admob_interstitial_id");

    AdLog.info("f0", "setAdmobKeys banner = ".concat(banner));
    AdLog.info("f0", "setAdmobKeys interstitial = ".concat(interstitial));
    AdLog.debug("b", "setAdmobKeys banner[" + banner + "] interstitial[" + interstitial + "]");

    // Both ids are overwritten on every config update, since the kind-0 listener calls this method
    // each time.
    AdConfig.bannerId = banner;
    AdConfig.interstitialId = interstitial;
  }

  public static void initAds(HomeActivity context) {
    if (setupDone) {
      return;
    }

    // The kind-0 listener stays in the list for later updates; the kind-5 one keeps the activity
    // and passes it to MobileAds.initialize as the context.
    RemoteConfig.getInstance().listeners.add(new RemoteConfigCallback(0));
    RemoteConfig.getInstance().fetchAndNotify(new RemoteConfigCallback(context, 5));
  }

  /**
   * Registers the app lifecycle observer so we can track foreground / background.
   */
  public void observeLifecycle(LifecycleOwner owner) {
    // Created on the first call and reused, so every owner registered here shares one observer.
    if (lifecycleObserver == null) lifecycleObserver = new LifecycleObserver();
    owner.getLifecycle().addObserver(lifecycleObserver);
  }

  /**
   * Tracks the app moving between foreground and background for the ad state.
   */
  static class LifecycleObserver implements DefaultLifecycleObserver {

    /**
     * Private, but AdManager can still create it because the class is nested inside it.
     */
    private LifecycleObserver() { }

    @Override
    public void onPause(LifecycleOwner owner) {
      AdStateTracker adStateTracker = AdStateTracker.getInstance();
      AdLog.debug("b0", "onAppInBackground");
      AdLog.info("b0", "app going to background");
      adStateTracker.inBackground = true;
      AnalyticsManager.getInstance().logEvent("Ad_Manager_Background");
    }

    @Override
    public void onResume(LifecycleOwner owner) {
      AdStateTracker adStateTracker = AdStateTracker.getInstance();
      AdLog.debug("b0", "onAppInForeground");
      AdLog.info("b0", "app coming to foreground");
      adStateTracker.inBackground = false;
      AnalyticsManager.getInstance().logEvent("Ad_Manager_Foreground");
    }
  }

}
