/*
 * Puts unrelated small jobs behind one Runnable so each can be handed to a handler, executor or
 * timer. kind selects the job and fixes how first and second are cast. A kind paired with the
 * wrong payload types fails with ClassCastException when run, and an unknown kind does nothing.
 * The jobs cover the route camera, recent searches, the paywall carousel, cluster groups,
 * installing and loading the map, a forwarded runnable, a download failure and the city list.
 */
package tasks;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melvovio.svg.library.MelvovioMapView;

import org.json.JSONException;

import java.util.List;

import app.citymap.BundleDownloadCallback;
import app.citymap.CityDataUpdater;
import app.citymap.OtaManager;
import app.map.MapFragment;
import app.route.MainViewModel;
import app.route.RouteViewModel;
import history.RouteQuery;
import model.CityItem;
import routing.MapData;
import routing.NetworkParser;
import subscription.Logger;
import subscription.SubscriptionFragment;

/**
 * One runnable for several small jobs, chosen by kind. The two payloads are cast per kind.
 */
public final class BoundsFitTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public BoundsFitTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                // Fits the geographic map's camera to the route just drawn.
                MapFragment fragment = (MapFragment) first;
                LatLngBounds.Builder builder = (LatLngBounds.Builder) second;
                try {
                    // LatLngBounds.Builder.build throws IllegalStateException when no point was
                    // included; catching it lets an empty route log a warning instead of crashing.
                    fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), MapFragment.BOTTOM_MIDDLE_CORNER_DEFAULT_BORDER_PADDING));
                } catch (IllegalStateException e) {
                    Logger.warn("BoundsFitTask", "no points to fit");
                }
                break;
            }
            case 12: {
                // Loads the recent searches.
                MainViewModel viewModel = (MainViewModel) first;
                // postValue, not setValue, lets this run off the main thread; the same Context in
                // second both locates and loads the searches.
                viewModel.getRecentSearches((Context) second).postValue(RouteQuery.loadAll((Context) second));
                break;
            }
            case 14: {
                // Advances the paywall's feature carousel by one page, wrapping at the end.
                SubscriptionFragment fragment = (SubscriptionFragment) first;
                ViewPager2 pager = (ViewPager2) second;
                // Example: with three pages and currentPage 2, (2 + 1) % 3 gives 0, back to the
                // first page. The adapter's item count is the divisor, so it needs at least one
                // page.
                pager.setCurrentItem((fragment.currentPage + 1) % pager.getAdapter().getItemCount(), true);
                break;
            }
            case 18: {
                RouteViewModel viewModel = (RouteViewModel) second;
                // Unlike case 24, the Context is first and the view model second here.
                viewModel.loadClusterGroups(OtaManager.loadClusterGroups((Context) first));
                break;
            }
            case 19: {
                // Installs the bundled map on first run, then hands the map's svg to the view.
                Context context = (Context) first;
                OtaManager.copyFromAssetsToFolder(context);
                ((MelvovioMapView) second).onMapLoadedFromFile(OtaManager.loadMapSvg(context));
                break;
            }
            case 20: {
                ((Runnable) second).run();
                break;
            }
            case 21: {
                BundleDownloadCallback callback = (BundleDownloadCallback) first;
                // Passes the message in second to the inner callback held by the
                // BundleDownloadCallback.
                callback.callback.onDownloadFailed((String) second);
                break;
            }
            case 24: {
                // Loads the translations and the network of the installed bundle.
                Context context = (Context) first;
                RouteViewModel viewModel = (RouteViewModel) second;
                viewModel.loadTranslations(OtaManager.loadTranslations(context));
                try {
                    // Translations are already loaded when the network is parsed, so a
                    // JSONException loses only the network. It is logged and no MapData is posted,
                    // so observers keep the previous value.
                    MapData mapData = new NetworkParser().parse(OtaManager.loadNetwork(context));
                    viewModel.getMapData().postValue(mapData);
                } catch (JSONException e) {
                    Logger.error("BoundsFitTask", "network could not be read", e);
                }
                break;
            }
            case 25: {
                CityDataUpdater updater = (CityDataUpdater) first;
                // With no listener set, the city list is dropped.
                if (updater.listener != null) {
                    updater.listener.onCityList((List<CityItem>) second);
                }
                break;
            }
            default:
                break;
        }
    }
}
