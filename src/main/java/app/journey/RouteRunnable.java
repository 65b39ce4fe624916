package app.journey;

import android.view.View;

import uk.co.mxdata.bostonsubway.R;

/**
 * Shows the journey card's failure view in place of the result. Kind 0: no route between the
 * stations; kind 1: the online planner failed, with the link that plans offline.
 */
public final class RouteRunnable implements Runnable {
    public final RouteSelectionFragment fragment;
    public final int kind;

    public RouteRunnable(RouteSelectionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RouteSelectionFragment f = this.fragment;
        if (f.getContext() == null) {
            return;
        }
        switch (kind) {
            case 0:
                f.failureTitle.setText(R.string.journey_failure_no_route_title);
                f.failureInfo.setText(R.string.journey_failure_no_route_info);
                f.failureImage.setImageResource(R.drawable.journey_failure_no_route);
                f.offlineText.setVisibility(View.GONE);
                break;
            case 1:
                f.failureTitle.setText(R.string.journey_failure_online_title);
                f.failureInfo.setText(R.string.journey_failure_online_info);
                f.failureImage.setImageResource(R.drawable.journey_failure_online);
                f.offlineText.setText(R.string.journey_failure_online_offline);
                f.offlineText.setVisibility(View.VISIBLE);
                break;
        }
        // The loading blocks give way to the failure; the sheet still counts their frame.
        f.shimmerContainer.hideShimmer();
        f.changeText.setVisibility(View.GONE);
        f.minText.setVisibility(View.GONE);
        f.schematicList.setVisibility(View.GONE);
        f.schematicFade.setVisibility(View.GONE);
        f.schematicPreview.setVisibility(View.GONE);
        f.failureLayout.setVisibility(View.VISIBLE);
        f.adjustSheetHeights();
    }
}
