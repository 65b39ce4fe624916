package app.journey;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import routing.NetworkParser;
import testing.MapPage;

/** The main screen on a network, stations picked on the network map, and waiting for results. */
final class Journeys {

    /**
     * Starts the app offline on a small network: line x runs a-b-c, line y c-d-e, a walk joins c
     * and f, g stands alone. Stations show by their ids, the upper-case codes.
     */
    static HomeActivity startOffline() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JSONArray clusters = new JSONArray();
        for (int i = 0; i < 7; i++) {
            String name = "abcdefg".substring(i, i + 1);
            clusters.put(new JSONObject().put("name", name).put("id", name.toUpperCase())
                    .put("geo_lat", 42.3).put("geo_long", -71.3 + i * 0.01));
        }
        JSONArray services = new JSONArray()
                .put(new JSONObject().put("code", "x").put("name", "X Line").put("mode", "SUBWAY").put("line_background_color", "#DA291C"))
                .put(new JSONObject().put("code", "y").put("name", "Y Line").put("mode", "SUBWAY").put("line_background_color", "#003DA5"))
                .put(new JSONObject().put("code", "walk").put("name", "Walk").put("mode", "WALK"));
        JSONArray links = new JSONArray();
        for (String link : new String[] {"abx", "bcx", "cdy", "dey", "cfwalk"}) {
            links.put(new JSONObject().put("from", link.substring(0, 1)).put("to", link.substring(1, 2))
                    .put("code", link.substring(2) + ":f").put("reverse-code", link.substring(2) + ":r").put("mins", 3));
        }
        JSONObject network = new JSONObject().put("network", new JSONObject()
                .put("metadata", new JSONObject().put("mode_param", "SUBWAY"))
                .put("services", services).put("clusters", clusters).put("links", links));
        activity.routeViewModel.getMapData().setValue(new NetworkParser().parse(network.toString()));
        return activity;
    }

    /** Taps a station on the network map, as its page reports it. */
    static void tapStation(HomeActivity activity, String code) throws Exception {
        MapPage.of(activity).jsonHandler(new JSONObject().put("event", "station:tap").put("data", new JSONObject()
                .put("code", code).put("coords", new JSONObject().put("x", 10).put("y", 10))).toString());
        idleMainLooper();
    }


    /** The texts of the shown views with the given id, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root.getId() == id) {
                found.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
                }
            }
        }
        return found;
    }
}
