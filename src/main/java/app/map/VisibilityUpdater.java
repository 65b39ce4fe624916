package app.map;

import com.google.android.material.card.MaterialCardView;

import kotlin.jvm.internal.Intrinsics;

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
                MaterialCardView materialCardView = this.button;
                // Throws if the card is null, before any visibility change.
                Intrinsics.checkNotNullParameter(materialCardView, "$routeGoButton");
                // 0 is View.VISIBLE and 8 is View.GONE. GONE also removes the card from layout.
                materialCardView.setVisibility(0);
                return;
            case 1:
                MaterialCardView materialCardView2 = this.button;
                Intrinsics.checkNotNullParameter(materialCardView2, "$getHereButton");
                materialCardView2.setVisibility(0);
                return;
            default:
                MaterialCardView materialCardView3 = this.button;
                Intrinsics.checkNotNullParameter(materialCardView3, "$routeGoButton");
                materialCardView3.setVisibility(8);
                return;
        }
    }
}
