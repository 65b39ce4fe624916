package com.melvovio.isubway.advertising;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.melvovio.advertising.MelvovioBanner;

import java.util.ArrayList;

import ads.AdBannerListener;
import ads.AdStateTracker;
import remoteconfig.RemoteConfigListener;

import subscription.Logger;

/**
 * Kind 0 reapplies the ad settings after a remote config update. Kind 5 finishes the ad set-up
 * after the first fetch. Any other kind only logs the update.
 */
public final class RemoteConfigCallback implements RemoteConfigListener {
    public final int kind;
    /** Kind 5: the activity that started the set-up. */
    public Object owner;

    public RemoteConfigCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public RemoteConfigCallback(int kind)
    {
      this.kind = kind;
    }

    @Override
    public void onConfigUpdated() {
      switch (kind) {
        case 0: {
          AdManager.applyRemoteConfig();
          break;
        }
        case 5: {
          // Runs after the kind-0 listener has applied the ids: the ad SDK starts, the banners
          // load and the listener hears that ads are ready.
          MobileAds.initialize((Context) owner);
          AdManager.setupDone = true;
          for (AdBannerListener banner : new ArrayList<>(AdStateTracker.getInstance().listeners)) {
            ((MelvovioBanner) banner).loadBanner();
          }
          if (AdManager.adLoadListener != null) {
            AdManager.adLoadListener.onAdsReady();
          }
          break;
        }
        default:
        {
          Logger.log("c", "remote config was updated");
          break;
        }
      }
    }
}
