package subscription;

import app.debug.PurchaseOwner;

/**
 * Hands a product query's result to its owner on the main thread. Kind 5 reports whether the
 * product offers a free trial.
 */
public final class FreeTrialResultTask implements Runnable {
    public final int kind;
    public final PurchaseOwner owner;
    public final boolean hasFreeTrial;

    public FreeTrialResultTask(int kind, PurchaseOwner owner, boolean hasFreeTrial) {
        this.kind = kind;
        this.owner = owner;
        this.hasFreeTrial = hasFreeTrial;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                this.owner.onFreeTrialResult(this.hasFreeTrial);
                return;
            default:
                return;
        }
    }
}
