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
        SubscriptionFragment subscriptionFragment = this.fragment;
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            Timer timer = subscriptionFragment.autoScrollTimer;
            if (timer != null) {
                timer.cancel();
                subscriptionFragment.autoScrollTimer = null;
                return;
            }
        }
        if (state == ViewPager2.SCROLL_STATE_IDLE && subscriptionFragment.autoScrollTimer == null) {
            BoundsFitTask boundsFitTask = new BoundsFitTask(14, subscriptionFragment, this.pager);
            subscriptionFragment.autoScrollTimer = new Timer();
            // The first scroll comes after 2500 ms, then one every 2500 ms. The task runs on the
            // Timer thread.
            subscriptionFragment.autoScrollTimer.schedule(new AutoScrollTask(subscriptionFragment, boundsFitTask), 2500, 2500);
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
        SubscriptionFragment subscriptionFragment = this.fragment;
        subscriptionFragment.currentPage = position;
        SubscriptionItem featurePage = (SubscriptionItem) subscriptionFragment.items.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("name", featurePage.name);
        AnalyticsManager.getInstance().logEvent("Sub_PurchaseScreen_FeatureDetails", bundle);
    }
}
