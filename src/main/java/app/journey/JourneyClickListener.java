/*
 * Handles taps on the journey-result card's time buttons and its swap button. kind picks the
 * action. Leave and arrive each set the time mode, copy the displayed time into the picked time
 * and open a TimePickerFragment. Swap reverses the route through the app facade, but only when the
 * tap guard, the active tab and a complete selection all allow it.
 */
package app.journey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.app.AppFacade;

import core.AppHolder;
import subscription.Logger;
import ad.bridge.FragmentChecks;
import app.route.RouteSelection;
import tasks.DeferredAction;

public final class JourneyClickListener implements View.OnClickListener {
    /**
     * 0 opens the picker in LEAVE mode, 1 opens it in ARRIVE mode, and any other value swaps the
     * direction.
     */
    public final int kind;
    public final RouteSelectionFragment fragment;

    public JourneyClickListener(RouteSelectionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Bundle leaveBundle = new Bundle();
                leaveBundle.putString("button", "leave");
                AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_Time", leaveBundle);
                fragment.timePickerViewModel.getTimeModeLiveValue().setValue(TimeMode.LEAVE);
                // The picker is seeded with the time currently shown, so the dialog opens on that
                // time instead of a stale earlier pick.
                fragment.timePickerViewModel.getPickedTimeOfDay().setValue(fragment.timePickerViewModel.getTimeDisplayLive().getValue());
                new TimePickerFragment().show(fragment.getParentFragmentManager(), "d1");
                return;
            case 1:
                Bundle arriveBundle = new Bundle();
                arriveBundle.putString("button", "arrive");
                AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_Time", arriveBundle);
                fragment.timePickerViewModel.getTimeModeLiveValue().setValue(TimeMode.ARRIVE);
                fragment.timePickerViewModel.getPickedTimeOfDay().setValue(fragment.timePickerViewModel.getTimeDisplayLive().getValue());
                new TimePickerFragment().show(fragment.getParentFragmentManager(), "d1");
                return;
            default:
                // Swap runs only when the tap guard allows it, the route tab is active and
                // both ends of the selection are set; otherwise the tap is ignored and nothing is
                // logged.
                if (fragment.mainViewModel.tapGuard.canProceed() && FragmentChecks.isActive(fragment.mainViewModel, "route") && fragment.dataViewModel.getSelection().getValue().start != null && fragment.dataViewModel.getSelection().getValue().finish != null) {
                    // Marking the guard used right away makes further taps fail canProceed until
                    // the guard allows them again.
                    fragment.mainViewModel.tapGuard.markUsed();
                    Logger.info("o0", "swap pressed");
                    // The swap button's listener is removed before the swap starts, so extra taps
                    // during the swap reach no handler.
                    fragment.swapButton.setOnClickListener(null);
                    ((AppFacade) AppHolder.instance.facade).onSwapDirection();
                    AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_SwapDirection");
                    // The handler uses the looper of the thread running the click, which for view
                    // clicks is the main thread, so the DeferredAction runs there at least 10 ms
                    // later.
                    new Handler(Looper.myLooper()).postDelayed(new DeferredAction(this, 27), 10);
                    return;
                }
                return;
        }
    }
}
