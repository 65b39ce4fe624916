package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Old-view half of a change animation. On finish it restores alpha and translation so the view
 * starts clean.
 */
public final class ChangeAnimListener extends AnimatorListenerAdapter {

	public final RouteItemAnimator adapter;

	public final ChangeInfo changeInfo;

	public final ViewPropertyAnimator animator;

	public final View view;

	public ChangeAnimListener(RouteItemAnimator adapter, ChangeInfo changeInfo, ViewPropertyAnimator animator, View view) {
		super();
		this.adapter = adapter;
		this.changeInfo = changeInfo;
		this.animator = animator;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// Clear the listener so later animations on this animator don't call back here.
		this.animator.setListener(null);
		view.setAlpha(1f);
		view.setTranslationX(0f);
		view.setTranslationY(0f);
		// Finish is keyed by the old holder, matching the start call.
		adapter.dispatchChangeFinished(changeInfo.oldHolder, true);
		adapter.changeAnimations.remove(changeInfo.oldHolder);
		adapter.dispatchFinishedWhenDone();
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
		adapter.dispatchChangeStarting(changeInfo.oldHolder, true);
	}
}
