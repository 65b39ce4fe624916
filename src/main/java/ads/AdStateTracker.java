package ads;

import java.util.ArrayList;

/**
 * The ad state shared by the app: whether ads are removed, whether the app is in the background,
 * and the banners to tell.
 */
public final class AdStateTracker {
    private static AdStateTracker instance;

    public boolean adsRemoved;
    public boolean inBackground;
    public final ArrayList<AdBannerListener> listeners = new ArrayList<>();

    public static AdStateTracker getInstance() {
        if (instance == null) {
            instance = new AdStateTracker();
        }
        return instance;
    }
}
