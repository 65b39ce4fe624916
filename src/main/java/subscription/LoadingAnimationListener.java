/*
 * Animator listener that selects its behavior by step: steps 0 to 2 drive a LoadingViewHolder's
 * intro, container fade and outro, and any other step drives a LoadingSquadHelper. Step 0 ends the
 * intro and either plays the outro once with a step-2 listener or hides everything. Step 2 ends
 * the outro by showing the main view with a top-margin animation and a fade-in, then posts a
 * ReloadTask. Only the squad step logs start and cancel.
 */
package subscription;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.shortcuts.ReloadTask;

import com.melvovio.isubway.app.LoadingSquadHelper;
import com.melvovio.isubway.app.TopMarginAnimation;


public final class LoadingAnimationListener implements Animator.AnimatorListener {
    /**
     * Selects the branch in each callback; it also sets which type target is cast to.
     */
    public final int step;
    /**
     * A LoadingViewHolder for steps 0 to 2, otherwise a LoadingSquadHelper; a wrong type throws
     * ClassCastException on end.
     */
    public final Object target;

    public LoadingAnimationListener(Object target, int step) {
        this.step = step;
        this.target = target;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        switch (this.step) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                Logger.log("w", "handleLoadingSquadAnimation onAnimationCancel");
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (step) {
            case 0:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) target;
                // Detaching first stops this listener from firing again if the intro is played
                // later.
                loadingViewHolder.introAnimation.removeAnimatorListener(this);
                if (loadingViewHolder.finished) {
                    loadingViewHolder.introAnimation.setVisibility(View.GONE);
                    loadingViewHolder.outroAnimation.setVisibility(View.VISIBLE);
                    loadingViewHolder.outroAnimation.addAnimatorListener(new LoadingAnimationListener(loadingViewHolder, 2));
                    // Repeat count 0 plays the outro once, so its end, and step 2, runs a single
                    // time.
                    loadingViewHolder.outroAnimation.setRepeatCount(0);
                    loadingViewHolder.outroAnimation.playAnimation();
                    return;
                }
                // Not finished when the intro ends means the loading is dropped: both animations
                // and the container hide, with no outro.
                loadingViewHolder.hideIntroAnimation();
                loadingViewHolder.hideContainer();
                return;
            // Step 1 runs after hideContainer's fade to alpha 0; only then is the container made
            // GONE.
            case 1:
                ((LoadingViewHolder) target).contentContainer.setVisibility(View.GONE);
                return;
            case 2:
                LoadingViewHolder outroHolder = (LoadingViewHolder) target;
                outroHolder.outroAnimation.removeAnimatorListener(this);
                outroHolder.hideIntroAnimation();
                outroHolder.mainView.setVisibility(View.VISIBLE);
                // Alpha 0 is set before the fade so the view does not flash fully visible first.
                outroHolder.mainView.setAlpha(0.0f);
                int topMargin = ((RelativeLayout.LayoutParams) outroHolder.mainView.getLayoutParams()).topMargin;
                // Starts from the view's current top margin; the margin animation runs over the
                // long system duration, while the fade uses the medium one.
                Animation animation = new TopMarginAnimation(outroHolder, topMargin, 1);
                animation.setDuration(outroHolder.mainView.getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
                outroHolder.mainView.startAnimation(animation);
                outroHolder.mainView.animate().alpha(1.0f).setDuration(outroHolder.mainView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
                // The ReloadTask runs 2000 ms after the outro ends, on the holder's handler.
                outroHolder.handler.postDelayed(new ReloadTask(outroHolder, 4), 2000);
                return;
            default:
                LoadingSquadHelper squadHelper = (LoadingSquadHelper) target;
                Logger.log("w", "handleLoadingSquadAnimation onAnimationEnd onboarding?[" + squadHelper.onboarding + "]");
                // Set before the onboarding check, so the end is recorded even when onboarding is
                // off.
                squadHelper.animationEnded = true;
                squadHelper.squadAnimation.removeAnimatorListener(this);
                if (squadHelper.onboarding) {
                    squadHelper.continueOnboarding();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.step) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                Logger.log("w", "handleLoadingSquadAnimation onAnimationStart");
                return;
        }
    }
}
