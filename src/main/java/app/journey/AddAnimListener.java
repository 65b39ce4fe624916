/*
 * Tracks one item's add animation for RouteItemAnimator: start and end are reported to the owner,
 * and on end the holder is taken out of the owner's addAnimations so the owner can judge whether
 * everything has finished.
 */
package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public final class AddAnimListener extends AnimatorListenerAdapter {
	
	public final RouteItemAnimator animatorOwner;

	public final ViewPropertyAnimator animator;

	public final RecyclerView.ViewHolder holder;

	public final View view;

	public AddAnimListener(View view, ViewPropertyAnimator animator, RecyclerView.ViewHolder holder, RouteItemAnimator animatorOwner) {
		super();
		this.animatorOwner = animatorOwner;
		this.holder = holder;
		this.view = view;
		this.animator = animator;
	}


	/**
	 * An interrupted animation can leave alpha part-way, so it is forced to 1; Android still calls
	 * onAnimationEnd after a cancel, and that callback does the bookkeeping.
	 */
	@Override
	public void onAnimationCancel(Animator animatorOther) {
		view.setAlpha(1f);
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		// The view's ViewPropertyAnimator is reused for later animations, so this listener is
		// detached first to keep it from firing for them.
		this.animator.setListener(null);
		animatorOwner.dispatchAddFinished(holder);
		animatorOwner.addAnimations.remove(holder);
		// Called after the removal so it sees addAnimations without this holder.
		animatorOwner.dispatchFinishedWhenDone();
	}

	@Override
	public void onAnimationStart(Animator animator) {
		animatorOwner.dispatchAddStarting(holder);
	}
}
