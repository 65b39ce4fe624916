/*
 * Listener for the view-property animation of the incoming holder in a RouteItemAnimator item
 * change. When the animation starts, it reports the change as starting. When it ends, it detaches
 * itself and restores the view's alpha and translation. It then reports the change finished,
 * removes the holder from the owner's running change animations, and asks the owner whether every
 * animation is done.
 */
package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ChangeAnimationListener extends AnimatorListenerAdapter {
    public final ChangeInfo changeInfo;
    public final ViewPropertyAnimator animator;
    public final View itemView;
    public final RouteItemAnimator animatorOwner;

    public ChangeAnimationListener(RouteItemAnimator animatorOwner, ChangeInfo changeInfo, ViewPropertyAnimator animator, View itemView) {
        this.animatorOwner = animatorOwner;
        this.changeInfo = changeInfo;
        this.animator = animator;
        this.itemView = itemView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // A view keeps one property animator, so clearing the listener stops it firing for that
        // view's later animations.
        this.animator.setListener(null);
        this.itemView.setAlpha(1.0f);
        this.itemView.setTranslationX(0.0f);
        this.itemView.setTranslationY(0.0f);
        this.animatorOwner.dispatchChangeFinished(this.changeInfo.newHolder, false);
        this.animatorOwner.changeAnimations.remove(this.changeInfo.newHolder);
        this.animatorOwner.dispatchFinishedWhenDone();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.animatorOwner.dispatchChangeStarting(this.changeInfo.newHolder, false);
    }
}
