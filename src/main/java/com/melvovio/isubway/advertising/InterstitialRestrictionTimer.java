/*
 * Runs for ten seconds with one-second ticks that do nothing, then clears the interstitial
 * restriction flag on the shared blended manager.
 */
package com.melvovio.isubway.advertising;

import android.os.CountDownTimer;

import subscription.Logger;

public final class InterstitialRestrictionTimer
    extends CountDownTimer {
  public final int kind;

  public InterstitialRestrictionTimer(int kind) {
    super(10000L, 1000L);
    this.kind = kind;
  }

  @Override
  public void onFinish() {
    Logger.log("h", "interstitial restriction lifted");
    BlendedInterstitialManager.getInstance().interstitialRestricted = false;
  }

  @Override
  public void onTick(long l) {
  }
}
