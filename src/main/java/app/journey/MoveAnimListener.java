/*
 * Tracks one holder's move animation for RouteItemAnimator. It reports start and end, and removes
 * the holder from moveAnimations when the animation ends. dx and dy only decide which translations
 * a cancel clears.
 */
package app.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public final class MoveAnimListener extends AnimatorListenerAdapter {

	public final RouteItemAnimator animatorOwner;
	
	public final ViewPropertyAnimator animator;

	public final RecyclerView.ViewHolder holder;

	public final int dx;
	
	public final int dy;

	public final View view;

	public MoveAnimListener(RouteItemAnimator animatorOwner, RecyclerView.ViewHolder holder, int dx, View view, int dy, ViewPropertyAnimator animator) {
		super();
		this.animatorOwner = animatorOwner;
		this.holder = holder;
		this.dx = dx;
		this.view = view;
		this.dy = dy;
		this.animator = animator;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		// An axis with a zero offset was never translated, so only axes with a nonzero offset are
		// reset; for example, dx 0 and dy 40 resets only Y.
		if (dx != 0) {
			view.setTranslationX(0f);

		}
		if (dy != 0) {
			view.setTranslationY(0f);

		}
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// The view's animator is reused later, so this listener is detached before the owner is
		// told.
		this.animator.setListener(null);
		animatorOwner.dispatchMoveFinished(holder);
		animatorOwner.moveAnimations.remove(holder);
		animatorOwner.dispatchFinishedWhenDone();
	}

	@Override
	public void onAnimationStart(Animator animator) {
		animatorOwner.dispatchMoveStarting(holder);
	}
}
