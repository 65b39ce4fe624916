package app.journey;

import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.analytics.AnalyticsManager;

import subscription.Logger;

/**
 * Tells button moves from swipes: only page changes reached while the user dragged are logged as
 * swipes.
 */
public final class StepPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final RouteStepFragment fragment;
    public boolean dragging = false;
    public int lastPosition = 0;

    public StepPageChangeCallback(RouteStepFragment routeStepFragment) {
        this.fragment = routeStepFragment;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageScrollStateChanged(int i) {
        Logger.debug("s0", "onPageScrollStateChanged [" + i + "]");
        // The flag holds from drag start until scrolling settles.
        if (i == ViewPager2.SCROLL_STATE_IDLE && this.dragging) {
            this.dragging = false;
        }
        if (i == ViewPager2.SCROLL_STATE_DRAGGING) {
            this.dragging = true;
        }
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageScrolled(int i, float f, int i2) {
        Logger.debug("s0", "onPageScrolled [" + i + "]");
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int i) {
        Logger.debug("s0", "onPageSelected [" + i + "]");
        this.fragment.showStep(i);
        if (this.dragging) {
            // lastPosition is updated on every selection, button moves included, so direction
            // compares against the page actually left.
            if (this.lastPosition < i) {
                AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Next", "interaction", "swipe");
            } else {
                AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Previous", "interaction", "swipe");
            }
        }
        this.lastPosition = i;
    }
}
