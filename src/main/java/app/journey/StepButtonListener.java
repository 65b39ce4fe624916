/*
 * Handles the Previous, Next and Restart buttons of the step pager by moving the ViewPager2. The
 * page-change callback then runs showStep, so this class only changes the page and logs the button
 * press.
 */
package app.journey;

import android.view.View;

import com.melvovio.analytics.AnalyticsManager;

public final class StepButtonListener implements View.OnClickListener {
    /**
     * 0 is Previous, 1 is Next, and any other value is Restart.
     */
    public final int kind;
    public final RouteStepFragment fragment;

    public StepButtonListener(RouteStepFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Previous does nothing on page 0, and nothing is logged.
                if (fragment.pager.getCurrentItem() > 0) {
                    fragment.pager.setCurrentItem(fragment.pager.getCurrentItem() - 1);
                    AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Previous", "interaction", "button");
                    return;
                }
                return;
            case 1:
                // Next stops at the last page; for example, with 3 pages it only moves from pages
                // 0 and 1.
                if (fragment.pager.getCurrentItem() < fragment.adapter.getItemCount() - 1) {
                    fragment.pager.setCurrentItem(fragment.pager.getCurrentItem() + 1);
                    AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Next", "interaction", "button");
                    return;
                }
                return;
            default:
                // Restart always returns to the first page and logs, even when that page is
                // already shown.
                fragment.pager.setCurrentItem(0);
                AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Restart");
                return;
        }
    }
}
