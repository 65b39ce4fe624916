package app.map;

import android.view.View;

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
                // GONE also removes the card from layout.
                materialCardView.setVisibility(View.VISIBLE);
                return;
            case 1:
                MaterialCardView materialCardView2 = this.button;
                Intrinsics.checkNotNullParameter(materialCardView2, "$getHereButton");
                materialCardView2.setVisibility(View.VISIBLE);
                return;
            default:
                MaterialCardView materialCardView3 = this.button;
                Intrinsics.checkNotNullParameter(materialCardView3, "$routeGoButton");
                materialCardView3.setVisibility(View.GONE);
                return;
        }
    }
}
