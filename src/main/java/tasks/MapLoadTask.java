/*
 * Puts several jobs behind one Runnable, with kind choosing the job and how first, second and
 * third are cast; an unknown kind does nothing. Kind 3 gates ads on the shared state of
 * BlendedInterstitialManager and updates it after showing. Kind 6 draws polylines, and kind 8
 * rewrites the stored recent searches and republishes them. Kind 10 assembles the network map's
 * page away from the main thread, then posts the load to the handler in third.
 */
package tasks;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;
import com.melvovio.svg.library.MelvovioMapView;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.AdInteractionListener;
import ads.InterstitialPresenter;
import ads.UpsellMode;
import app.citymap.MapViewHolder;
import app.citymap.OtaManager;
import app.route.MainViewModel;
import com.melvovio.isubway.advertising.InterstitialRestrictionTimer;
import history.RouteQuery;
import kotlin.Pair;
import subscription.Logger;
import subscription.UpsellLauncher;

/**
 * One runnable for several jobs, chosen by kind; the three payloads are cast per kind.
 */
public final class MapLoadTask implements Runnable {

    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public MapLoadTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // A blended interstitial, or the upsell in blocked mode, when the policy allows.
                FragmentActivity activity = (FragmentActivity) first;
                UpsellMode mode = (UpsellMode) second;
                BlendedInterstitialManager manager = BlendedInterstitialManager.getInstance();
                // Any one of three conditions skips the show: ads paused, the restriction flag
                // still raised from an earlier show, or the policy refusing this mode given the
                // last show time and config.
                if (manager.adsPaused || manager.interstitialRestricted || !manager.policy.allows(mode, manager.lastShownMillis, manager.config)) {
                    break;
                }
                manager.showDebugOverlay(mode);
                if (mode == UpsellMode.BLOCKED_MODE) {
                    // The source "blended" never equals "Onboarding", so closing this paywall does
                    // not end onboarding. Zero insets leave the content unpadded.
                    UpsellLauncher.getInstance().showUpsell(activity, 0, 0, "blended");
                } else {
                    InterstitialPresenter.instance.show(activity, (AdInteractionListener) third, mode.name());
                }
                // Both branches then stamp lastShownMillis and raise interstitialRestricted, which
                // the check above reads on the next call. An InterstitialRestrictionTimer is
                // started after every show.
                manager.lastShownMillis = System.currentTimeMillis();
                manager.interstitialRestricted = true;
                new InterstitialRestrictionTimer(0).start();
                break;
            }
            case 6: {
                // Adds the network's polylines to the geographic map.
                GoogleMap map = (GoogleMap) second;
                CopyOnWriteArrayList<Polyline> polylines = (CopyOnWriteArrayList<Polyline>) third;
                for (Pair<PolylineOptions, JSONObject> line : (ArrayList<Pair<PolylineOptions, JSONObject>>) first) {
                    // Each polyline carries the JSONObject paired with its options as its tag.
                    // CopyOnWriteArrayList lets other threads iterate the list while lines are
                    // added.
                    Polyline polyline = map.addPolyline(line.getFirst());
                    polyline.setTag(line.getSecond());
                    polylines.add(polyline);
                }
                break;
            }
            case 8: {
                // Removes one recent search (runs in the background).
                MainViewModel viewModel = (MainViewModel) first;
                Context context = (Context) second;
                List<RouteQuery> recents = RouteQuery.loadAll(context);
                // Walks backwards so removing index i does not shift entries not yet checked.
                // Every entry whose id, as a string, equals third is removed, duplicates included;
                // ids 4, 7, 7 with third "7" leave only 4.
                for (int i = recents.size() - 1; i >= 0; i--) {
                    if (String.valueOf(recents.get(i).id).equals(third)) {
                        recents.remove(i);
                    }
                }
                // Saves before posting, so observers never see a list that storage lacks.
                RouteQuery.saveAll(context, recents);
                viewModel.getRecentSearches(context).postValue(recents);
                break;
            }
            case 10: {
                // Builds the network map's page from its svg and script (in the background), then
                // loads it on the main thread.
                MapViewHolder holder = (MapViewHolder) first;
                // The view is held weakly; once it is collected, the job stops before reading any
                // file.
                final MelvovioMapView view = (MelvovioMapView) holder.viewRef.get();
                if (view == null) {
                    break;
                }
                String js;
                try {
                    // A debug script in the holder takes precedence over the bundled common.js. A
                    // read failure is logged and no page is loaded.
                    js = holder.debugCommonJs != null ? holder.debugCommonJs : OtaManager.loadCommonJs((Context) second);
                } catch (IOException e) {
                    Logger.error("MapLoadTask", "common.js could not be read", e);
                    break;
                }
                final String html = "<html><head><meta id=\"mw-viewport\" name=\"viewport\" content=\"width=device-width\">"
                        + "<script>" + js + "</script></head><body>" + view.svgContent + "</body></html>";
                ((Handler) third).post(() -> view.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null));
                break;
            }
            default:
                break;
        }
    }
}
