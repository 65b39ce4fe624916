/*
 * One FragmentStateAdapter that serves two pagers, picked by constructor: the route step pages and
 * the subscription pages. kind records which constructor was used, and both createFragment and
 * getItemCount switch on it. They cast fragment back to its owner type to read that owner's list
 * live on each call.
 */
package app.journey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import subscription.SubscriptionFragment;
import subscription.SubscriptionImageFragment;
import subscription.SubscriptionItem;
import subscription.Logger;
import subscription.SubscriptionTextFragment;

public final class StepPagerAdapter extends FragmentStateAdapter {
    /**
     * 0 for a RouteStepFragment owner, 1 for a SubscriptionFragment owner.
     */
    public final int kind;
    public final Fragment fragment;

    public StepPagerAdapter(RouteStepFragment routeStepFragment) {
        super(routeStepFragment);
        this.kind = 0;
        this.fragment = routeStepFragment;
    }

    public StepPagerAdapter(SubscriptionFragment subscriptionFragment) {
        super(subscriptionFragment);
        this.kind = 1;
        this.fragment = subscriptionFragment;
    }

    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    public final Fragment createFragment(int position) {
        switch (this.kind) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                RouteLegFragment routeLegFragment = new RouteLegFragment();
                routeLegFragment.setArguments(bundle);
                return routeLegFragment;
            default:
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) this.fragment;
                Logger.info("n", "getItem height [" + subscriptionFragment.container.getHeight() + "]");
                SubscriptionItem subscriptionItem = (SubscriptionItem) subscriptionFragment.items.get(position);
                // If the container has not been laid out yet, this height is 0 and is passed on as
                // 0.
                int height = subscriptionFragment.container.getHeight();
                int drawable = subscriptionItem.drawable;
                int text = subscriptionItem.text;
                int title = subscriptionItem.title;
                Fragment page;
                // An item with a drawable id above 0 gets the image page; any other value gets the
                // text-only page.
                if (drawable > 0) {
                    Bundle imageArgs = new Bundle();
                    imageArgs.putInt("drawable", subscriptionItem.drawable);
                    imageArgs.putInt("title", title);
                    imageArgs.putInt("text", text);
                    imageArgs.putInt("height", height);
                    page = new SubscriptionImageFragment();
                    page.setArguments(imageArgs);
                } else {
                    Bundle textArgs = new Bundle();
                    textArgs.putInt("title", title);
                    textArgs.putInt("text", text);
                    textArgs.putInt("height", height);
                    page = new SubscriptionTextFragment();
                    page.setArguments(textArgs);
                }
                return page;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        switch (this.kind) {
            case 0:
                // Reads legs on every call, so the count follows whatever list RouteStepFragment
                // last stored.
                return ((RouteStepFragment) this.fragment).stepViewModel.legs.size();
            default:
                return ((SubscriptionFragment) this.fragment).items.size();
        }
    }
}
