/*
 * Tracks the add half of a change animation for RouteItemAnimator and keeps a TextView and a
 * second view visible while it runs. It reports through the same add dispatch calls and the same
 * addAnimations list as AddAnimListener, so the owner counts it as an add.
 */
package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChangeAddAnimListener extends AnimatorListenerAdapter {

	public final RouteItemAnimator animatorOwner;
	
	public final View otherView;
	
	public final View view;

	public final ViewPropertyAnimator animator;

	public final RecyclerView.ViewHolder holder;

	public ChangeAddAnimListener(TextView view, View otherView, ViewPropertyAnimator animator, RecyclerView.ViewHolder holder, RouteItemAnimator animatorOwner) {
		super();
		this.animatorOwner = animatorOwner;
		this.holder = holder;
		this.view = view;
		this.otherView = otherView;
		this.animator = animator;
	}


	@Override
	public void onAnimationCancel(Animator animatorOther) {
		// On cancel, otherView gets full alpha and the text view is shown, so neither is left
		// part-way; onAnimationEnd still runs afterwards.
		otherView.setAlpha(1f);
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		view.setVisibility(View.VISIBLE);
		// The view's animator is reused later, so this listener is detached before the owner is
		// told.
		this.animator.setListener(null);
		animatorOwner.dispatchAddFinished(holder);
		animatorOwner.addAnimations.remove(holder);
		animatorOwner.dispatchFinishedWhenDone();
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
		animatorOwner.dispatchAddStarting(holder);
		view.setVisibility(View.VISIBLE);
		otherView.setVisibility(View.VISIBLE);
	}
}
