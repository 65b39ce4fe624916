package ads;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

/**
 * Where the ad presenters find the manager to report to.
 */
public final class AdsRegistry {
    private static AdsRegistry instance;

    public BlendedInterstitialManager blendedManager;

    public static AdsRegistry getInstance() {
        if (instance == null) {
            instance = new AdsRegistry();
        }
        return instance;
    }
}
