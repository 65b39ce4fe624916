package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Ends one change animation. It restores full alpha and zero translation so that the reused view
 * holder does not keep the animated state.
 */
public final class ChangeAnimationListener extends AnimatorListenerAdapter {
    public final ChangeInfo oldHolder;
    public final ViewPropertyAnimator animator;
    public final View itemView;
    public final RouteItemAnimator adapter;

    public ChangeAnimationListener(RouteItemAnimator adapter, ChangeInfo newHolder, ViewPropertyAnimator animator, View itemView) {
        this.adapter = adapter;
        this.oldHolder = newHolder;
        this.animator = animator;
        this.itemView = itemView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The listener is cleared first so that the shared ViewPropertyAnimator does not call back
        // here on its next animation.
        this.animator.setListener(null);
        this.itemView.setAlpha(1.0f);
        this.itemView.setTranslationX(0.0f);
        this.itemView.setTranslationY(0.0f);
        this.adapter.dispatchChangeFinished(this.oldHolder.newHolder, false);
        this.adapter.changeAnimations.remove(this.oldHolder.newHolder);
        this.adapter.dispatchFinishedWhenDone();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.adapter.dispatchChangeStarting(this.oldHolder.newHolder, false);
    }
}
