/*
 * Runs one queued batch of RecyclerView item animations for a RouteItemAnimator, chosen by kind: 0
 * runs moves, 1 runs changes, and any other value runs additions. Each entry registers its holder
 * in the owner's matching animation set, then starts a ViewPropertyAnimator with the owner's
 * duration and a completion listener. After the loop, the batch is cleared and removed from the
 * owner's list of pending batches.
 */
package app.journey;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class PendingAnimationRunner implements Runnable {
    /**
     * Picks the branch in run(). It must match what pending holds: ChangeInfo for 0 and 1, and
     * ViewHolder otherwise, because the casts are unchecked.
     */
    public final int kind;
    public final RouteItemAnimator owner;
    public final ArrayList pending;

    public PendingAnimationRunner(RouteItemAnimator owner, ArrayList pending, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.pending = pending;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                // pending moves
                for (ChangeInfo moveInfo : (ArrayList<ChangeInfo>) this.pending) {
                    RecyclerView.ViewHolder holder = moveInfo.holder;
                    View view = holder.itemView;
                    // Only an axis with a nonzero delta is animated back to translation 0. For
                    // example, fromY 100 and toY 40 give deltaY -60, so only translationY is
                    // animated.
                    int deltaX = moveInfo.toX - moveInfo.fromX;
                    int deltaY = moveInfo.toY - moveInfo.fromY;
                    if (deltaX != 0) {
                        view.animate().translationX(0.0F);
                    }
                    if (deltaY != 0) {
                        view.animate().translationY(0.0F);
                    }
                    ViewPropertyAnimator animation = view.animate();
                    // The holder is added before start(), so the set already holds it when any
                    // listener callback runs.
                    this.owner.moveAnimations.add(holder);
                    animation.setDuration(this.owner.getMoveDuration())
                            .setListener(new MoveAnimListener(this.owner, holder, deltaX, view, deltaY, animation)).start();
                }
                this.pending.clear();
                this.owner.movesList.remove(this.pending);
                return;
            case 1:
                // pending changes
                for (ChangeInfo changeInfo : (ArrayList<ChangeInfo>) this.pending) {
                    RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
                    View newView = null;
                    View oldView;
                    // Either holder may be null, so only the views that exist are animated.
                    if (oldHolder == null) {
                        oldView = null;
                    } else {
                        oldView = oldHolder.itemView;
                    }
                    RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
                    if (newHolder != null) {
                        newView = newHolder.itemView;
                    }
                    if (oldView != null) {
                        // The old view fades to alpha 0 while shifting by the position delta. For
                        // example, fromX 0 and toX 30 move it 30 px right.
                        ViewPropertyAnimator oldAnimation = oldView.animate().setDuration(this.owner.getChangeDuration());
                        this.owner.changeAnimations.add(changeInfo.oldHolder);
                        oldAnimation.translationX(changeInfo.toX - changeInfo.fromX);
                        oldAnimation.translationY(changeInfo.toY - changeInfo.fromY);
                        oldAnimation.alpha(0.0F).setListener(new ChangeAnimListener(this.owner, changeInfo, oldAnimation, oldView)).start();
                    }
                    if (newView != null) {
                        // The new view goes from its current translation back to 0 and fades in to
                        // alpha 1, over the same change duration as the old view.
                        ViewPropertyAnimator newAnimation = newView.animate();
                        this.owner.changeAnimations.add(changeInfo.newHolder);
                        newAnimation.translationX(0.0F).translationY(0.0F).setDuration(this.owner.getChangeDuration())
                                .alpha(1.0F).setListener(new ChangeAnimationListener(this.owner, changeInfo, newAnimation, newView)).start();
                    }
                }
                this.pending.clear();
                this.owner.changesList.remove(this.pending);
                return;
            default:
                // pending additions
                for (RecyclerView.ViewHolder holder : (ArrayList<RecyclerView.ViewHolder>) this.pending) {
                    this.owner.addAnimations.add(holder);
                    if (holder instanceof RouteStopViewHolder) {
                        RouteStopViewHolder stopHolder = (RouteStopViewHolder) holder;
                        TextView labelView = stopHolder.labelView;
                        View view = stopHolder.itemView;
                        ViewPropertyAnimator animation = view.animate();
                        int height = stopHolder.itemView.getHeight();
                        // start one row per index above the final place and slide down into it
                        int distance = (stopHolder.index + 1) * height;
                        view.setTranslationY(-distance);
                        animation.setDuration(this.owner.getMoveDuration()).translationYBy(distance)
                                .setListener(new ChangeAddAnimListener(labelView, view, animation, holder, this.owner)).start();
                        continue;
                    }
                    // Other added holders fade in to alpha 1 using the add duration.
                    View view = holder.itemView;
                    ViewPropertyAnimator animation = view.animate();
                    animation.alpha(1.0F).setDuration(this.owner.getAddDuration())
                            .setListener(new AddAnimListener(view, animation, holder, this.owner)).start();
                }
                this.pending.clear();
                this.owner.additionsList.remove(this.pending);
        }
    }
}
