package com.melvovio.isubway.advertising;

import remoteconfig.RemoteConfigListener;

import subscription.Logger;

/**
 * Kind 0 reapplies the ad settings after a remote config update. Any other kind only logs the
 * update.
 */
public final class RemoteConfigCallback implements RemoteConfigListener {
    public final int kind;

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
        default:
        {
          Logger.log("c", "remote config was updated");
          break;
        }
      }
    }
}
