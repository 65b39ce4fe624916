/*
 * Drives the feature pager's auto-scroll and page analytics. Scroll state changes stop the
 * fragment's shared auto-scroll Timer while the user drags and create a new one when the pager
 * settles. Each selected page index is saved in the fragment and its item name is logged.
 */
package subscription;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.analytics.AnalyticsManager;

import java.util.Timer;

import tasks.BoundsFitTask;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final SubscriptionFragment fragment;
    public final ViewPager2 pager;

    public PageChangeListener(SubscriptionFragment subscriptionFragment, ViewPager2 viewPager) {
        this.fragment = subscriptionFragment;
        this.pager = viewPager;
    }

    /**
     * Dragging stops auto-scroll. Idle restarts it
     * only when no timer exists, so timers never stack.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        // A drag with no timer falls through to the idle check, which fails for dragging, so
        // nothing happens.
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            if (fragment.autoScrollTimer != null) {
                fragment.autoScrollTimer.cancel();
                fragment.autoScrollTimer = null;
                return;
            }
        }
        if (state == ViewPager2.SCROLL_STATE_IDLE && fragment.autoScrollTimer == null) {
            BoundsFitTask boundsFitTask = new BoundsFitTask(14, fragment, this.pager);
            fragment.autoScrollTimer = new Timer();
            // First tick after 2500 ms, then every 2500 ms; after a drag ends, the next
            // auto-scroll comes 2.5 s after the pager goes idle.
            fragment.autoScrollTimer.schedule(new AutoScrollTask(fragment, boundsFitTask), 2500, 2500);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * position must index items. Each selection logs the page name.
     */
    @Override
    public final void onPageSelected(int position) {
        // Saved before the item lookup, so it is set even if the lookup throws.
        fragment.currentPage = position;
        SubscriptionItem featurePage = fragment.items.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("name", featurePage.name);
        AnalyticsManager.getInstance().logEvent("Sub_PurchaseScreen_FeatureDetails", bundle);
    }
}
