/*
 * Loads a fresh interstitial on each show call and displays it as soon as it loads. The outcome
 * goes to the caller's listener, and shows and load failures also go to the blended manager found
 * in AdsRegistry. A failed load sets a deadline on the elapsed-realtime clock, and until it passes
 * show refuses at once with onShowFailed. The deadline lives on the object, so every caller that
 * goes through the shared instance shares one back-off.
 */
package ads;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import setup.AdConfig;

/**
 * Loads and shows an interstitial with the remote-config ad unit. After a failed load no new
 * load is tried until the back-off has passed.
 */
public final class InterstitialPresenter {
    private static final String TAG = "InterstitialPresenter";
    public static InterstitialPresenter instance = new InterstitialPresenter();

    /**
     * Elapsed-realtime deadline in milliseconds. It is zero until a load fails, and since
     * elapsedRealtime counts up from boot, the first show never backs off.
     */
    private long retryAfterMillis;

    /** The listener (may be null) hears how the ad ended; the blended manager hears of it too. */
    public void show(Activity activity, AdInteractionListener listener, String placement) {
        // elapsedRealtime ignores wall-clock changes, so setting the device clock neither shortens
        // nor lengthens the back-off.
        if (SystemClock.elapsedRealtime() < this.retryAfterMillis) {
            AdLog.info(TAG, "backing off, no interstitial for " + placement);
            if (listener != null) {
                listener.onShowFailed();
            }
            return;
        }
        AdLog.info(TAG, "load interstitial " + AdConfig.interstitialId + " for " + placement);
        // The ad unit id is read from AdConfig on every call, and no loaded ad is kept between
        // calls.
        InterstitialAd.load(activity, AdConfig.interstitialId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The callbacks are set before ad.show, so the shown, dismissed and failed-to-show
                // events all reach them.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdLog.info(TAG, "interstitial shown for " + placement);
                        BlendedInterstitialManager manager = AdsRegistry.getInstance().blendedManager;
                        if (manager != null) {
                            manager.onAdShown();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    // A failure to show reaches only the listener: the manager is not told and no
                    // back-off is set.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        AdLog.info(TAG, "interstitial not shown " + error);
                        if (listener != null) {
                            listener.onShowFailed();
                        }
                    }
                });
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdLog.info(TAG, "interstitial not loaded " + error);
                // Example: with interstitialBackOffSeconds 30, a failure at elapsed 100000 ms
                // blocks shows until 130000 ms.
                retryAfterMillis = SystemClock.elapsedRealtime() + AdConfig.interstitialBackOffSeconds * 1000L;
                BlendedInterstitialManager manager = AdsRegistry.getInstance().blendedManager;
                if (manager != null) {
                    manager.onAdLoadFailed();
                }
                if (listener != null) {
                    listener.onShowFailed();
                }
            }
        });
    }
}
