package com.melvovio.isubway.onboarding;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.isubway.app.LoadingSquadHelper;

import subscription.Logger;

/**
 * Runs onboarding: the loading squad, then the upsell. No interstitial shows while it is in
 * progress.
 */
public final class OnboardingManager {
    private static OnboardingManager instance;

    /** Set from the start of onboarding until its upsell closes. */
    public boolean inProgress;

    public static OnboardingManager getInstance() {
        if (instance == null) {
            instance = new OnboardingManager();
        }
        return instance;
    }

    /**
     * Shows the loading squad. As onboarding it goes on to the upsell when the squad ends;
     * otherwise the squad only plays.
     */
    public void showOnboarding(Activity activity, boolean onboarding) {
        Logger.log("OnboardingManager", "showOnboarding onboarding[" + onboarding + "]");
        this.inProgress = onboarding;
        new LoadingSquadHelper((FragmentActivity) activity, onboarding).show();
    }
}
