/*
 * Makes part of a journey-result text tappable so the user can change the trip's origin or
 * destination. kind picks which end is edited. A tap writes that end into the shared endpoint
 * selection, tells the app facade to start editing and logs an analytics event. This only happens
 * while the route tab is active.
 */
package app.journey;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.app.AppFacade;

import core.AppHolder;
import subscription.Logger;
import ad.bridge.FragmentChecks;
import app.route.Endpoint;

public final class EditLocationSpan extends ClickableSpan {
    /**
     * 0 edits the origin (Endpoint.FROM); any other value edits the destination (Endpoint.TO).
     */
    public final int kind;
    public final RouteSelectionFragment fragment;

    public EditLocationSpan(RouteSelectionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Logger.debug("o0", "Tapped from cluster on route");
                // When the route tab is not active, the tap is only logged at debug level and
                // changes nothing.
                if (FragmentChecks.isActive(fragment.mainViewModel, "route")) {
                    // The endpoint is written before onEditEndpoint runs, so it is already in
                    // place when the facade starts the edit.
                    fragment.dataViewModel.getEndpointSelection().setValue(Endpoint.FROM);
                    ((AppFacade) AppHolder.instance.facade).onEditEndpoint();
                    AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_EditOrigin");
                    return;
                }
                return;
            default:
                Logger.debug("o0", "Tapped to cluster on route");
                if (FragmentChecks.isActive(fragment.mainViewModel, "route")) {
                    fragment.dataViewModel.getEndpointSelection().setValue(Endpoint.TO);
                    ((AppFacade) AppHolder.instance.facade).onEditEndpoint();
                    AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_EditDestination");
                    return;
                }
                return;
        }
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // Both kinds draw the span the same way: the platform link styling, with the underline
        // removed and the text drawn in fake bold.
        switch (this.kind) {
            case 0:
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setFakeBoldText(true);
                return;
            default:
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setFakeBoldText(true);
                return;
        }
    }
}
