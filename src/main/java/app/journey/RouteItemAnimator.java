/*
 * Gathers RecyclerView's add, remove, move and change requests in four pending lists, then
 * runPendingAnimations starts them in phases. Removals start at once, moves and changes start
 * after the remove duration, and additions start after the removals plus the longer of move and
 * change. Each scheduled batch is copied into movesList, changesList or additionsList and handed
 * to a PendingAnimationRunner, so endAnimation and endAnimations can still settle it before it
 * runs. isRunning checks all eleven lists, and dispatchFinishedWhenDone reports the end only once
 * every list is empty.
 */
package app.journey;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Animator of the route schematic list, after RecyclerView's default one: removals run first,
 * then moves and changes together, then additions. Stop rows slide in and out by their index
 * instead of fading.
 */
public final class RouteItemAnimator extends SimpleItemAnimator {
    /**
     * Read lazily from a new ValueAnimator and shared by every instance; resetAnimation sets it on
     * each holder so each new animation starts from the default interpolator.
     */
    private static TimeInterpolator defaultInterpolator;

    /**
     * Requests gathered between runPendingAnimations calls, which drains these four lists.
     */
    private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final ArrayList<ChangeInfo> pendingMoves = new ArrayList<>();
    private final ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();

    /**
     * Copies of batches taken when they are scheduled. They are kept here so that a batch posted
     * with a delay can still be found and ended.
     */
    public final ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsList = new ArrayList<>();
    public final ArrayList<ArrayList<ChangeInfo>> movesList = new ArrayList<>();
    public final ArrayList<ArrayList<ChangeInfo>> changesList = new ArrayList<>();

    /**
     * Holders whose animation is under way; animateRemoveImpl adds to removeAnimations, and
     * isRunning and endAnimations read all four lists.
     */
    public final ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();

    @Override
    public final void runPendingAnimations() {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        // With nothing queued, the method returns without dispatching anything.
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        // Moves and changes wait for the removals; additions wait for all of them.
        if (movesPending) {
            // The batch is copied and the pending list cleared, so requests arriving during the
            // delay start a new batch instead of joining this one.
            ArrayList<ChangeInfo> moves = new ArrayList<>(pendingMoves);
            movesList.add(moves);
            pendingMoves.clear();
            Runnable mover = new PendingAnimationRunner(this, moves, 0);
            if (removalsPending) {
                // Posted on the first move's view to run after the remove duration, so rows move
                // only once the removed rows have faded.
                ViewCompat.postOnAnimationDelayed(moves.get(0).holder.itemView, mover, getRemoveDuration());
            } else {
                mover.run();
            }
        }
        if (changesPending) {
            ArrayList<ChangeInfo> changes = new ArrayList<>(pendingChanges);
            changesList.add(changes);
            pendingChanges.clear();
            Runnable changer = new PendingAnimationRunner(this, changes, 1);
            if (removalsPending) {
                // Posted on oldHolder's view because newHolder may be null.
                ViewCompat.postOnAnimationDelayed(changes.get(0).oldHolder.itemView, changer, getRemoveDuration());
            } else {
                changer.run();
            }
        }
        if (additionsPending) {
            ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
            additionsList.add(additions);
            pendingAdditions.clear();
            Runnable adder = new PendingAnimationRunner(this, additions, 2);
            if (removalsPending || movesPending || changesPending) {
                // Example: remove 120 ms, move 250 ms and change 250 ms give a delay of 120 +
                // max(250, 250) = 370 ms; with only moves pending it is 0 + 250 = 250 ms.
                long removeDuration = removalsPending ? getRemoveDuration() : 0;
                long moveDuration = movesPending ? getMoveDuration() : 0;
                long changeDuration = changesPending ? getChangeDuration() : 0;
                long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, totalDelay);
            } else {
                adder.run();
            }
        }
    }

    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder holder) {
        // The holder's earlier animation is ended first, so the new one starts from settled alpha
        // and translation.
        resetAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    private void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewPropertyAnimator animation = view.animate();
        removeAnimations.add(holder);
        if (holder instanceof RouteStopViewHolder) {
            // a stop slides back up the way it came in
            RouteStopViewHolder stopHolder = (RouteStopViewHolder) holder;
            // Example: a stop at index 2 with 48 px rows slides up (2 + 1) × 48 = 144 px while
            // fading out.
            int distance = (stopHolder.index + 1) * view.getHeight();
            animation.setDuration(getRemoveDuration()).alpha(0).translationYBy(-distance)
                    .setListener(new RemoveAnimatorListener(stopHolder.labelView, view, animation, holder, this)).start();
            return;
        }
        animation.setDuration(getRemoveDuration()).alpha(0)
                .setListener(new FadeOutListener(view, animation, holder, this)).start();
    }

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        resetAnimation(holder);
        // Stop rows slide in at full alpha; the others fade in from transparent.
        if (!(holder instanceof RouteStopViewHolder)) {
            holder.itemView.setAlpha(0);
        }
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public final boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Any translation still on the view is added in, so an interrupted move continues from
        // where the view is drawn instead of jumping.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        resetAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With zero distance the move is reported finished at once, and false tells RecyclerView
        // that no runPendingAnimations call is needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            // The view already sits at its new layout position. The negative translation draws it
            // at the old spot; for example, fromY 100 and toY 300 give translationY -200.
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        ChangeInfo move = new ChangeInfo();
        move.holder = holder;
        move.fromX = fromX;
        move.fromY = fromY;
        move.toX = toX;
        move.toY = toY;
        pendingMoves.add(move);
        return true;
    }

    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                       int fromX, int fromY, int toX, int toY) {
        // Same holder on both sides means the view was reused, so the change is animated as a
        // plain move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // These are read before resetAnimation, which can zero them when a move is pending, and
        // written back so the old view fades from where it is shown.
        float prevTranslationX = oldHolder.itemView.getTranslationX();
        float prevTranslationY = oldHolder.itemView.getTranslationY();
        float prevAlpha = oldHolder.itemView.getAlpha();
        resetAnimation(oldHolder);
        // The old view's offset is subtracted so the new view starts where the old one appears.
        // Example: fromY 0, toY 100 and translationY 20 give deltaY 80, so the new view is drawn
        // at 100 - 80 = 20.
        int deltaX = (int) (toX - fromX - prevTranslationX);
        int deltaY = (int) (toY - fromY - prevTranslationY);
        oldHolder.itemView.setTranslationX(prevTranslationX);
        oldHolder.itemView.setTranslationY(prevTranslationY);
        oldHolder.itemView.setAlpha(prevAlpha);
        // newHolder is null when the change has no replacement view, and only the old view
        // animates.
        if (newHolder != null) {
            resetAnimation(newHolder);
            newHolder.itemView.setTranslationX(-deltaX);
            newHolder.itemView.setTranslationY(-deltaY);
            newHolder.itemView.setAlpha(0);
        }
        ChangeInfo change = new ChangeInfo();
        change.oldHolder = oldHolder;
        change.newHolder = newHolder;
        change.fromX = fromX;
        change.fromY = fromY;
        change.toX = toX;
        change.toY = toY;
        pendingChanges.add(change);
        return true;
    }

    /**
     * The walk goes backwards so removals keep indices valid, and an entry is dropped only once
     * both of its holders are ended.
     */
    private void endChangeAnimation(List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
        for (int i = infoList.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = infoList.get(i);
            if (endChangeAnimationIfNecessary(changeInfo, item)) {
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    infoList.remove(changeInfo);
                }
            }
        }
    }

    private void endChangeAnimationIfNecessary(ChangeInfo changeInfo) {
        if (changeInfo.oldHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.oldHolder);
        }
        if (changeInfo.newHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.newHolder);
        }
    }

    /**
     * Finishes one side of a change. It clears that holder from the info, snaps its view to alpha
     * 1 and zero translation, and reports whether it was the old side. It returns false when item
     * is on neither side.
     */
    private boolean endChangeAnimationIfNecessary(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
        boolean oldItem = false;
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {
            return false;
        }
        item.itemView.setAlpha(1);
        item.itemView.setTranslationX(0);
        item.itemView.setTranslationY(0);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    @Override
    public final void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        View view = item.itemView;
        // Cancelling runs the listeners, which finish the running animations.
        view.animate().cancel();
        // The loop runs backwards so remove(i) doesn't skip the next entry.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).holder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(item);
                pendingMoves.remove(i);
            }
        }
        endChangeAnimation(pendingChanges, item);
        // A removal that never started is only queued, so the view is made opaque again and
        // reported finished.
        if (pendingRemovals.remove(item)) {
            view.setAlpha(1);
            dispatchRemoveFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            view.setAlpha(1);
            dispatchAddFinished(item);
        }
        // The scheduled batches are searched too. Batches left empty are dropped so isRunning can
        // become false.
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesList.get(i);
            endChangeAnimation(changes, item);
            if (changes.isEmpty()) {
                changesList.remove(i);
            }
        }
        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                if (moves.get(j).holder == item) {
                    view.setTranslationY(0);
                    view.setTranslationX(0);
                    dispatchMoveFinished(item);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        movesList.remove(i);
                    }
                    // Only the first match in this batch is handled before the search moves to the
                    // next batch.
                    break;
                }
            }
        }
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> additions = additionsList.get(i);
            if (additions.remove(item)) {
                view.setAlpha(1);
                dispatchAddFinished(item);
                if (additions.isEmpty()) {
                    additionsList.remove(i);
                }
            }
        }
        // If this holder was the last one in any list, the end of all animations is dispatched
        // here.
        dispatchFinishedWhenDone();
    }

    private void resetAnimation(RecyclerView.ViewHolder holder) {
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(defaultInterpolator);
        // Through endAnimation, any pending or scheduled animation of this holder is reported
        // finished before the new one is queued.
        endAnimation(holder);
    }

    @Override
    public final boolean isRunning() {
        // True while any of the four pending lists, the three scheduled-batch lists or the four
        // running lists holds something.
        return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty()
                || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty()
                || !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !movesList.isEmpty()
                || !additionsList.isEmpty() || !changesList.isEmpty();
    }

    /** Tells the list that every animation is over, once none is pending or running. */
    public final void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public final void endAnimations() {
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            ChangeInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchMoveFinished(item.holder);
            pendingMoves.remove(i);
        }
        // Queued removals never changed alpha, so they only need the finished callback.
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            dispatchRemoveFinished(pendingRemovals.get(i));
            pendingRemovals.remove(i);
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingAdditions.get(i);
            item.itemView.setAlpha(1);
            dispatchAddFinished(item);
            pendingAdditions.remove(i);
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            // Both sides of each queued change are snapped to their final state before the list is
            // cleared.
            endChangeAnimationIfNecessary(pendingChanges.get(i));
        }
        pendingChanges.clear();
        // When only queued work existed, the method stops here, since nothing scheduled or running
        // is left to settle.
        if (!isRunning()) {
            return;
        }
        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                ChangeInfo moveInfo = moves.get(j);
                View view = moveInfo.holder.itemView;
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(moveInfo.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    // The empty batch is removed by identity, since its index may have shifted.
                    movesList.remove(moves);
                }
            }
        }
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> additions = additionsList.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                RecyclerView.ViewHolder item = additions.get(j);
                item.itemView.setAlpha(1);
                dispatchAddFinished(item);
                additions.remove(j);
                if (additions.isEmpty()) {
                    additionsList.remove(additions);
                }
            }
        }
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesList.get(i);
            for (int j = changes.size() - 1; j >= 0; j--) {
                endChangeAnimationIfNecessary(changes.get(j));
                if (changes.isEmpty()) {
                    changesList.remove(changes);
                }
            }
        }
        // Running animations are cancelled only after every scheduled batch has been settled.
        cancelAll(removeAnimations);
        cancelAll(moveAnimations);
        cancelAll(addAnimations);
        cancelAll(changeAnimations);
        dispatchAnimationsFinished();
    }

    private void cancelAll(List<RecyclerView.ViewHolder> holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            holders.get(i).itemView.animate().cancel();
        }
    }

    @Override
    public final boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Accepting any payload lets RecyclerView rebind the same holder for partial updates, so
        // animateChange receives oldHolder == newHolder and animates it as a move.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(holder, payloads);
    }
}
