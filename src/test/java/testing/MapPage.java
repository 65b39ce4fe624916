package testing;

import static org.robolectric.Shadows.shadowOf;

import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.svg.library.MelvovioMapView;

import org.robolectric.Robolectric;

import app.citymap.MapJsBridge;
import uk.co.mxdata.bostonsubway.R;

/** The network map's page, whose events reach the app through its bridge (Robolectric runs no script). */
public final class MapPage {

    /** The bridge the page calls. */
    public static MapJsBridge of(HomeActivity activity) {
        return (MapJsBridge) shadowOf((MelvovioMapView) activity.findViewById(R.id.mapview)).getJavascriptInterface("MapView");
    }

    /** Starts the app; once the map's page says it is ready, the network loads. */
    public static HomeActivity start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MelvovioMapView mapView = activity.findViewById(R.id.mapview);
        Await.until(() -> shadowOf(mapView).getLastLoadDataWithBaseURL() != null);
        of(activity).jsonHandler("{\"event\": \"initialised\", \"data\": {\"width\": 1000, \"height\": 800}}");
        Await.until(() -> activity.routeViewModel.getMapData().getValue() != null);
        return activity;
    }
}
