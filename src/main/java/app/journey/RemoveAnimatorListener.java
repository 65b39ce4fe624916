/*
 * Listener for the remove animation of a route row that has a label view. The label is hidden
 * while the animation runs and shown again when it ends or is cancelled. On end, the row's alpha
 * and vertical translation are reset before the owning animator's remove records are updated.
 */
package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RemoveAnimatorListener extends AnimatorListenerAdapter {
    public final RouteItemAnimator animatorOwner;
    public final RecyclerView.ViewHolder holder;
    public final View textView;
    public final ViewPropertyAnimator animator;
    public final View itemView;

    public RemoveAnimatorListener(TextView textView, View itemView, ViewPropertyAnimator animator, RecyclerView.ViewHolder holder, RouteItemAnimator animatorOwner) {
        this.animatorOwner = animatorOwner;
        this.holder = holder;
        this.textView = textView;
        this.animator = animator;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Animator calls onAnimationEnd after a cancel, so the full cleanup runs there, and here
        // only the label is made visible.
        super.onAnimationCancel(animation);
        this.textView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.animator.setListener(null);
        this.animatorOwner.dispatchRemoveFinished(this.holder);
        this.itemView.setAlpha(1.0F);
        this.itemView.setTranslationY(0.0F);
        this.textView.setVisibility(View.VISIBLE);
        this.animatorOwner.removeAnimations.remove(this.holder);
        this.animatorOwner.dispatchFinishedWhenDone();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.animatorOwner.dispatchRemoveStarting(this.holder);
        this.textView.setVisibility(View.INVISIBLE);
    }
}
