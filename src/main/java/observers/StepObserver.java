package observers;

import androidx.lifecycle.Observer;

import app.journey.RouteStepFragment;

/**
 * Observer for the step-by-step pager. Kind 5 follows the bottom bar height and sizes the pager
 * sheet again.
 */
public final class StepObserver implements Observer {
    public final Object owner;
    public final int kind;

    public StepObserver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        ((RouteStepFragment) owner).updatePeekHeight();
    }
}
