package app.shortcuts;

import app.citymap.BundleDownloadCallback;
import app.citymap.CityDataUpdater;
import app.debug.PurchaseOwner;
import app.route.RouteSelection;
import app.route.RouteViewModel;
import subscription.LoadingViewHolder;
import subscription.SubscriptionHost;

/**
 * One runnable for several small jobs, chosen by kind; the owner is cast per kind.
 */
public final class ReloadTask implements Runnable {

    public final Object owner;
    public final int kind;

    public ReloadTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // Plans the selected journey offline (runs in the background).
                RouteViewModel viewModel = (RouteViewModel) owner;
                RouteSelection selection = viewModel.getSelection().getValue();
                viewModel.getRouteStatus().postValue(viewModel.getRoute(selection.start, selection.finish));
                break;
            }
            case 3:
                ((PurchaseOwner) owner).onQueryError();
                break;
            case 4: {
                // The paywall's loading animation has finished.
                LoadingViewHolder holder = (LoadingViewHolder) owner;
                if (holder.callback != null) {
                    ((SubscriptionHost) holder.callback.host).setLoading(false, false);
                }
                break;
            }
            case 7:
                ((BundleDownloadCallback) owner).callback.onDownloadComplete();
                break;
            case 8: {
                // The host offers the bundle already installed.
                CityDataUpdater updater = (CityDataUpdater) owner;
                if (updater.listener != null) {
                    updater.listener.reloadCurrentMap();
                }
                break;
            }
            default:
                break;
        }
    }
}
