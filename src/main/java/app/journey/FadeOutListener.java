/*
 * Handles the fade-out that removes one RecyclerView item. When the animation starts, it reports
 * the removal to the owning RouteItemAnimator. When the animation ends, it restores the view and
 * clears the owner's record of that holder.
 */
package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public final class FadeOutListener extends AnimatorListenerAdapter {
    public final RouteItemAnimator animatorOwner;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimator animator;
    public final View itemView;

    public FadeOutListener(View itemView, ViewPropertyAnimator animator, RecyclerView.ViewHolder holder, RouteItemAnimator animatorOwner) {
        this.animatorOwner = animatorOwner;
        this.holder = holder;
        this.animator = animator;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The listener is detached first because a ViewPropertyAnimator keeps its listener, and
        // the same animator runs the view's next animation.
        this.animator.setListener(null);
        this.itemView.setAlpha(1.0F);
        this.animatorOwner.dispatchRemoveFinished(this.holder);
        this.animatorOwner.removeAnimations.remove(this.holder);
        this.animatorOwner.dispatchFinishedWhenDone();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.animatorOwner.dispatchRemoveStarting(this.holder);
    }

}
