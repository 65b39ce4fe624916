/*
 * Allows an interstitial only when onboarding is not in progress and the user has no purchases;
 * the 0 case and the default case apply this same test, so every kind gets the same answer.
 */
package com.melvovio.isubway.advertising;

import com.melvovio.isubway.onboarding.OnboardingManager;

import subscription.BillingManager;

import welcome.WelcomeEvent;

import ads.EligibilityCheck;

public final class InterstitialEligibility implements EligibilityCheck {

    public final WelcomeEvent host;
    public final int kind;

    public InterstitialEligibility(WelcomeEvent host,int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean isEligible() {
        switch (this.kind) {
            case 0: {
                if (!OnboardingManager.getInstance().inProgress) {
                  return !BillingManager.getInstance().hasPurchases();
                }
                return false;
            }
            default:
            {
              if (!OnboardingManager.getInstance().inProgress) {
                return !BillingManager.getInstance().hasPurchases();
              }
              return false;

            }
        }
    }
}
