package ads;

import com.melvovio.isubway.advertising.InterstitialEligibility;

/**
 * Decides whether a blended interstitial (or the upsell in blocked mode) may show.
 */
public final class BlendedPolicy {
    public final EligibilityCheck eligibility;

    public BlendedPolicy(EligibilityCheck eligibility) {
        this.eligibility = eligibility;
    }

    /** Eligibility by purchases and onboarding. */
    public static BlendedPolicy getDefault() {
        return new BlendedPolicy(new InterstitialEligibility(null, 0));
    }

    /**
     * The user must be eligible. A timer-driven one also needs the timer enabled and its
     * interval passed since the last one shown.
     */
    public boolean allows(UpsellMode mode, long lastShownMillis, BlendedInterstitialConfig config) {
        if (!this.eligibility.isEligible()) {
            return false;
        }
        if (mode == UpsellMode.TIMER) {
            return config.enabled && System.currentTimeMillis() - lastShownMillis >= config.intervalSeconds * 1000L;
        }
        return true;
    }
}
