/*
 * Timer task that, on each tick, posts a scroll runnable to the fragment's handler, and cancels
 * its own schedule once the fragment has no activity.
 */
package subscription;

import java.util.TimerTask;

import tasks.BoundsFitTask;

public final class AutoScrollTask extends TimerTask {
    public final SubscriptionFragment fragment;
    public final Runnable scroll;

    public AutoScrollTask(SubscriptionFragment subscriptionFragment, BoundsFitTask boundsFitTask) {
        this.fragment = subscriptionFragment;
        this.scroll = boundsFitTask;
    }

    @Override
    public final void run() {
        if (this.fragment.getActivity() == null) {
            Logger.debug("n", "pager scroll cancel");
            cancel();
            return;
        }
        // Posting moves the scroll off the Timer thread and onto the handler's thread, where the
        // pager can be touched.
        this.fragment.handler.post(this.scroll);
    }
}
