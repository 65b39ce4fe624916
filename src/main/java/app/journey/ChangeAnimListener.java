/*
 * Tracks the change animation of the old holder in a ChangeInfo. It reports start and end to
 * RouteItemAnimator and drops that holder from changeAnimations when the animation is done.
 */
package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ChangeAnimListener extends AnimatorListenerAdapter {

	public final RouteItemAnimator animatorOwner;

	public final ChangeInfo changeInfo;

	public final ViewPropertyAnimator animator;

	public final View view;

	public ChangeAnimListener(RouteItemAnimator animatorOwner, ChangeInfo changeInfo, ViewPropertyAnimator animator, View view) {
		super();
		this.animatorOwner = animatorOwner;
		this.changeInfo = changeInfo;
		this.animator = animator;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		this.animator.setListener(null);
		// There is no cancel handler, and Android calls onAnimationEnd after a cancel as well, so
		// these resets restore alpha and position in both cases.
		view.setAlpha(1f);
		view.setTranslationX(0f);
		view.setTranslationY(0f);
		animatorOwner.dispatchChangeFinished(changeInfo.oldHolder, true);
		animatorOwner.changeAnimations.remove(changeInfo.oldHolder);
		animatorOwner.dispatchFinishedWhenDone();
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
		animatorOwner.dispatchChangeStarting(changeInfo.oldHolder, true);
	}
}
