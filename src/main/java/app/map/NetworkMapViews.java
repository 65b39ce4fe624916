/*
 * Static helpers that set the network map screen's surroundings from view model state: the overlay
 * and the step-by-step card follow which named fragments FragmentChecks reports as active, and the
 * dark style and overlay alpha follow MainViewModel values. Each helper finds its views by id
 * under the container or panel it is given. bindStationList also starts a main-dispatcher
 * coroutine for the leaving time when a route result exists.
 */
package app.map;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvovio.svg.library.MelvovioMapView;

import ad.bridge.FragmentChecks;
import app.route.MainViewModel;
import app.route.RouteViewModel;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import model.RouteResult;
import uk.co.mxdata.bostonsubway.R;

/**
 * The network map's parts around the map itself: the overlay, the buttons, the station panel
 * and the map's look.
 */
public final class NetworkMapViews {

    /** The overlay covers the map while the map takes no taps: searching and step-by-step. */
    public static void updateRouteOverlay(Resources resources, MainViewModel mainViewModel, RouteViewModel routeViewModel, View overlay, View mapContainer) {
        // The overlay shows if either search or stepthrough is active, and is GONE otherwise.
        boolean covered = FragmentChecks.isActive(mainViewModel, "search") || FragmentChecks.isActive(mainViewModel, "stepthrough");
        overlay.setVisibility(covered ? View.VISIBLE : View.GONE);
    }

    /** Get-here always shows; the step-by-step button shows with the journey card. */
    public static void updateButtons(Resources resources, MainViewModel mainViewModel, FloatingActionButton geoFab, View mapContainer, boolean hideSwitch) {
        MaterialCardView routeGoButton = mapContainer.findViewById(R.id.route_go_button);
        MaterialCardView getHereButton = mapContainer.findViewById(R.id.get_here_button);
        // Visibility changes are posted to each card's queue, so they run on the UI thread after
        // the work already waiting there.
        routeGoButton.post(new VisibilityUpdater(routeGoButton, FragmentChecks.isActive(mainViewModel, "route") ? 0 : 2));
        getHereButton.post(new VisibilityUpdater(getHereButton, 1));
        // hideSwitch hides the geographic map button; otherwise it is shown.
        if (hideSwitch) {
            geoFab.hide();
        } else {
            geoFab.show();
        }
    }

    /** Shows the station's lines and, with a journey, when it leaves. */
    public static void bindStationList(View stationPanel, String stationList, Context context, RouteViewModel routeViewModel, MainViewModel mainViewModel, View mapContainer) {
        ((TextView) stationPanel.findViewById(R.id.station_list_text)).setText(stationList);
        stationPanel.setVisibility(View.VISIBLE);
        RouteResult result = (RouteResult) routeViewModel.getRouteStatus().getValue();
        // The leaving-time coroutine starts only when a route status exists; stationPanel must be
        // a MaterialCardView for the cast to succeed.
        if (result != null) {
            TextView minutes = stationPanel.findViewById(R.id.station_minutes);
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                    new ArrivalTimeUpdater(mainViewModel, (MaterialCardView) stationPanel, result, minutes, context, null));
        }
    }

    /** Dark map at night or when asked for. */
    public static void applyMapStyle(View mapContainer, MainViewModel mainViewModel) {
        MelvovioMapView mapView = mapContainer.findViewById(R.id.mapview);
        // Only the night bits of uiMode are kept for the comparison; the view model's dark flag
        // also counts, with a null value treated as false.
        int night = mapContainer.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean dark = night == Configuration.UI_MODE_NIGHT_YES || Boolean.TRUE.equals(mainViewModel.getDarkMode().getValue());
        mapView.enableDarkmode(dark);
        mapView.setDarkmode(dark);
    }

    public static void applyOverlayStyle(View overlay, MainViewModel mainViewModel, Resources resources) {
        // The cast unboxes the Float, so mapAlpha must hold a value or this throws
        // NullPointerException.
        overlay.setAlpha((Float) mainViewModel.getMapAlpha().getValue());
    }
}
