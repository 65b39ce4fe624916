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
        if (fragment.getContext() == null) {
            return;
        }
        switch (kind) {
            case 0:
                fragment.failureTitle.setText(R.string.journey_failure_no_route_title);
                fragment.failureInfo.setText(R.string.journey_failure_no_route_info);
                fragment.failureImage.setImageResource(R.drawable.journey_failure_no_route);
                fragment.offlineText.setVisibility(View.GONE);
                break;
            case 1:
                fragment.failureTitle.setText(R.string.journey_failure_online_title);
                fragment.failureInfo.setText(R.string.journey_failure_online_info);
                fragment.failureImage.setImageResource(R.drawable.journey_failure_online);
                fragment.offlineText.setText(R.string.journey_failure_online_offline);
                fragment.offlineText.setVisibility(View.VISIBLE);
                break;
        }
        // The loading blocks give way to the failure; the sheet still counts their frame.
        fragment.shimmerContainer.hideShimmer();
        fragment.changeText.setVisibility(View.GONE);
        fragment.minText.setVisibility(View.GONE);
        fragment.schematicList.setVisibility(View.GONE);
        fragment.schematicFade.setVisibility(View.GONE);
        fragment.schematicPreview.setVisibility(View.GONE);
        fragment.failureLayout.setVisibility(View.VISIBLE);
        fragment.adjustSheetHeights();
    }
}
