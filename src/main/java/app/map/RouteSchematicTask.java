/*
 * Runnable posted by RouteBuildTask that either shows the route schematic or adds a line for the
 * route's from or to POI, depending on kind.
 */
package app.map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouteSchematicTask implements Runnable {

    public final int kind;
    public final MapFragment fragment;
    public final JSONObject routeJson;

    public RouteSchematicTask(MapFragment fragment, JSONObject routeJson, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.routeJson = routeJson;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    fragment.showRouteSchematic(routeJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Kind 1 looks up from_poi_id and any other kind looks up to_poi_id in the view
            // model's POI store. optString passes an empty id to findPoi when the key is missing.
            case 1:
                fragment.addPoiPolyline(fragment.dataViewModel.getPoiStore().findPoi(routeJson.optString("from_poi_id")));
                break;
            default:
                fragment.addPoiPolyline(fragment.dataViewModel.getPoiStore().findPoi(routeJson.optString("to_poi_id")));
                break;
        }
    }
}
