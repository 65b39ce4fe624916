package app.map;

import android.view.View;

import com.google.android.material.card.MaterialCardView;

/**
 * Posted as a Runnable, so the visibility change happens whenever the runnable is run, not when it
 * is created. The same card field is used for every action.
 */
public final class VisibilityUpdater implements Runnable {
    public final int action;
    public final MaterialCardView button;

    public VisibilityUpdater(MaterialCardView button, int action) {
        this.action = action;
        this.button = button;
    }

    // 0 and 1 show the given button, any other action hides it.
    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                button.setVisibility(View.VISIBLE);
                return;
            case 1:
                button.setVisibility(View.VISIBLE);
                return;
            default:
                // GONE also removes the card from layout.
                button.setVisibility(View.GONE);
                return;
        }
    }
}
