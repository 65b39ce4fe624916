package subscription;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

/**
 * Opens the subscription upsell (the paywall dialog).
 */
public final class UpsellLauncher {
    private static UpsellLauncher instance;

    public static UpsellLauncher getInstance() {
        if (instance == null) {
            instance = new UpsellLauncher();
        }
        return instance;
    }

    /**
     * Shows the paywall over the activity, kept clear of the system bars. A source of
     * "Onboarding" marks it as onboarding's last step. Nothing shows unless the activity is
     * resumed.
     */
    public void showUpsell(FragmentActivity activity, int statusBarHeight, int navigationBarHeight, String source) {
        Logger.log("y", "showUpsell source[" + source + "]");
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOnboarding", "Onboarding".equals(source));
        bundle.putInt("statusBarHeight", statusBarHeight);
        bundle.putInt("navigationBarHeight", navigationBarHeight);
        UpsellDialogFragment dialog = new UpsellDialogFragment();
        dialog.setArguments(bundle);
        if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            dialog.show(activity.getSupportFragmentManager(), "n");
        }
    }
}
