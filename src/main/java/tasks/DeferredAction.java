package tasks;

import app.journey.JourneyClickListener;
import app.journey.RouteSelectionFragment;

/**
 * Work run a little after the action that posted it. Kind 27 re-arms the journey card's swap
 * button once a swap has gone through.
 */
public final class DeferredAction implements Runnable {
    public final Object owner;

    public DeferredAction(Object owner, int kind) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        RouteSelectionFragment fragment = ((JourneyClickListener) owner).fragment;
        fragment.swapButton.setOnClickListener(fragment.swapClickListener);
    }
}
