package com.melvovio.isubway.app;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import device.DeviceInfo;
import subscription.LoadingAnimationListener;
import subscription.UpsellLauncher;
import uk.co.mxdata.bostonsubway.R;

/**
 * The loading squad: a short animation shown over the activity. When it ends during onboarding,
 * onboarding goes on to the upsell.
 */
public final class LoadingSquadHelper {
    public final FragmentActivity activity;
    public final Dialog dialog;
    public final LottieAnimationView squadAnimation;
    public boolean onboarding;
    public boolean animationEnded;

    public LoadingSquadHelper(FragmentActivity activity, boolean onboarding) {
        this.activity = activity;
        this.onboarding = onboarding;
        this.squadAnimation = new LottieAnimationView(activity);
        this.squadAnimation.setAnimation(R.raw.loading_squad);
        this.squadAnimation.addAnimatorListener(new LoadingAnimationListener(this, 3));
        int size = (int) DeviceInfo.dpToPx(160f);
        this.dialog = new Dialog(activity);
        this.dialog.setContentView(this.squadAnimation, new ViewGroup.LayoutParams(size, size));
    }

    public void show() {
        this.dialog.show();
        this.squadAnimation.playAnimation();
    }

    /** Closes the squad and opens the upsell as onboarding's last step. */
    public void continueOnboarding() {
        this.dialog.dismiss();
        UpsellLauncher.getInstance().showUpsell(this.activity, 0, 0, "Onboarding");
    }
}
