/*
 * Sends every ViewPager2 page selection to showStep and logs swipe navigation for analytics.
 * Scroll-state changes set a dragging flag, and onPageSelected uses it to tell swipes from button
 * presses. Button presses log their own events, so only swipes are logged here.
 */
package app.journey;

import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.analytics.AnalyticsManager;

import subscription.Logger;

public final class StepPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final RouteStepFragment fragment;
    /**
     * True from SCROLL_STATE_DRAGGING until SCROLL_STATE_IDLE; page changes made with
     * setCurrentItem leave it false.
     */
    public boolean dragging = false;
    /**
     * The last selected page, starting at 0; it tells a forward swipe from a backward one.
     */
    public int lastPosition = 0;

    public StepPageChangeCallback(RouteStepFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageScrollStateChanged(int state) {
        Logger.debug("s0", "onPageScrollStateChanged [" + state + "]");
        // The flag holds from drag start until scrolling settles.
        if (state == ViewPager2.SCROLL_STATE_IDLE && this.dragging) {
            this.dragging = false;
        }
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            this.dragging = true;
        }
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logger.debug("s0", "onPageScrolled [" + position + "]");
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int position) {
        Logger.debug("s0", "onPageSelected [" + position + "]");
        this.fragment.showStep(position);
        // A swipe to a higher index logs Next; any other swipe logs Previous. For example, moving
        // from 2 to 1 logs Previous.
        if (this.dragging) {
            if (this.lastPosition < position) {
                AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Next", "interaction", "swipe");
            } else {
                AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Previous", "interaction", "swipe");
            }
        }
        // Updated on every selection, swiped or not, so the next comparison uses the page actually
        // shown.
        this.lastPosition = position;
    }
}
