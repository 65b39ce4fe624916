package com.melvovio.isubway.app;

/**
 * Main-screen work posted for later. Kind 3 applies the bottom sheet's peek height once the
 * step-by-step pager has been sized.
 */
public final class AppTask implements Runnable {
    public final Object owner;
    public final int kind;

    public AppTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((AppFacade) owner).applyPeekHeight();
    }
}
