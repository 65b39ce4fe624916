/*
 * Turns a routing response into map drawing work for a MapFragment, or, for any kind but 0, hands
 * the response to showRouteResult. Kind 0 reads the "journey" leg list from the response JSON and,
 * for each leg, posts marker, point, polyline and leg tasks to the fragment's uiHandler. One
 * LatLngBounds.Builder per response goes to every PolylineDrawTask and BackgroundTask, then to a
 * BoundsFitTask posted after all legs. Any exception while reading is only printed, so tasks
 * already posted for earlier legs are not withdrawn and later legs are skipped.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import subscription.Logger;
import model.RouteResult;
import routing.MapData;
import routing.Service;
import polyline.PolylineDrawTask;
import tasks.BoundsFitTask;
import model.JourneyLeg;

public final class RouteBuildTask implements Runnable {

    public final int kind;
    public final MapFragment fragment;
    public final RouteResult response;

    public RouteBuildTask(MapFragment fragment, RouteResult response, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                JSONObject routeJson = response.json;
                try {
                    // A response without "journey" posts nothing at all, not even a bounds fit.
                    if (routeJson.has("journey")) {

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        JSONObject journey = routeJson.getJSONObject("journey");
                        JSONArray legList = journey.getJSONArray("leg_list");
                        // The schematic is posted before any leg, even when leg_list is empty, and
                        // in that case nothing else follows.
                        fragment.uiHandler.post(new RouteSchematicTask(fragment, routeJson, 0));
                        if (legList.length() != 0) {
                            for (int i = 0; i < legList.length(); i++) {

                                JSONObject leg = legList.getJSONObject(i);
                                Logger.debug("c0", "route leg [" + i + "] [" + leg + "]");
                                JourneyLeg journeyLeg = new
                                        JourneyLeg(leg, 1);
                                // Coordinates arrive as strings. optString yields an empty string
                                // for a missing key and optJSONObject yields null for a missing
                                // "start" or "end", so either one makes the parse throw and ends
                                // the loop through the outer catch.
                                String startLat = leg.optJSONObject("start").optString("geo_lat");
                                String startLong = ((JSONObject) journeyLeg.data).optJSONObject("start").optString("geo_long");
                                LatLng startPoint = new LatLng(Double.parseDouble(startLat), Double.parseDouble(startLong));
                                String startPointName = journeyLeg.getStartName();
                                String endLat = ((JSONObject) journeyLeg.data).optJSONObject("end").optString("geo_lat");
                                String endLong = ((JSONObject) journeyLeg.data).optJSONObject("end").optString("geo_long");
                                LatLng endPoint = new LatLng(Double.parseDouble(endLat), Double.parseDouble(endLong));
                                String endPointName = journeyLeg.getEndName();
                                // The start marker goes only on the first leg. A named start gets
                                // MapMarkerTask kind 0. An unnamed start gets kind 1 labelled with
                                // the leg's end name, plus a title marker built from from_poi_id
                                // and the start subtitle. A leg that is not displayable gets kind
                                // 2.
                                if(i == 0) {
                                    if (journeyLeg.isDisplayable()) {
                                        if (journeyLeg.getStartName().length() > 0) {
                                            fragment.uiHandler.post(new MapMarkerTask(fragment, startPoint, startPointName, 0));
                                        } else {
                                            fragment.uiHandler.post(new MapMarkerTask(fragment, startPoint, endPointName, 1));
                                            String fromPoiId = routeJson.optString("from_poi_id");
                                            String startPointSubName = journeyLeg.getStartSubtitle((MapData) fragment.dataViewModel.getMapData().getValue());
                                            Pair titleMarker = ClusterStore.createTitleMarker(startPoint, startPointSubName, fromPoiId, endPointName, true, true, fragment);
                                            fragment.uiHandler.post(new MarkerAddTask(fragment, titleMarker, 0));
                                        }
                                    } else {
                                        fragment.uiHandler.post(new MapMarkerTask(fragment, startPoint, startPointName, 2));
                                    }
                                }
                                // The end marker goes only on the last leg and mirrors the start
                                // case, using kinds 3, 4 and 5 and to_poi_id. For a one-leg route
                                // both blocks run, and the else branch below never does.
                                if(i == (legList.length() - 1)) {
                                    if (journeyLeg.isDisplayable()) {
                                        if (journeyLeg.getEndName().length() > 0) {
                                            fragment.uiHandler.post(new MapMarkerTask(fragment, endPoint, endPointName, 3));
                                        } else {
                                            fragment.uiHandler.post(new MapMarkerTask(fragment, endPoint, startPointName, 4));
                                            String toPoiId = routeJson.optString("to_poi_id");
                                            String endPointSubName = journeyLeg.getEndSubtitle((MapData) fragment.dataViewModel.getMapData().getValue());
                                            Pair titleMarker = ClusterStore.createTitleMarker(endPoint, endPointSubName, toPoiId, startPointName, true, true, fragment);
                                            fragment.uiHandler.post(new MarkerAddTask(fragment, titleMarker, 1));
                                        }
                                    } else {
                                        fragment.uiHandler.post(new MapMarkerTask(fragment, endPoint, endPointName, 5));
                                    }
                                } else {

                                    // On a displayable first leg, the end point gets MapMarkerTask
                                    // kind 6, which becomes route marker 7 labelled with the start
                                    // name. Otherwise, reading leg i + 1 stays in range because
                                    // this branch never runs for the last leg.
                                    if(i == 0 && journeyLeg.isDisplayable()) {
                                        fragment.uiHandler.post(new MapMarkerTask(fragment, endPoint, startPointName, 6));
                                    } else {
                                        JSONObject nextLeg = legList.getJSONObject(i + 1);
                                        boolean nextLegWalks = false;
                                        // The next leg counts as walking if its mode is "WALK" or
                                        // its service operator code is "WALK". A missing service
                                        // or operator leaves it counted as not walking.
                                        if ("WALK".equals(nextLeg.optString("mode"))) {
                                            nextLegWalks = true;
                                        } else {
                                            JSONObject service = nextLeg.optJSONObject("service");
                                            String operatorCode = null;
                                            if (service != null) {
                                                JSONObject operator = service.optJSONObject("operator");
                                                if (operator != null) {
                                                    operatorCode = operator.optString("code");
                                                }
                                            }
                                            if ("WALK".equals(operatorCode)) {
                                                nextLegWalks = true;
                                            }
                                        }
                                        // For example, with three legs where leg 2 walks, leg 1's
                                        // end gets PointTask kind 0 (marker 6). If leg 2 did not
                                        // walk, leg 1's end would get kind 1 (marker 7) when leg 1
                                        // is displayable, or kind 2 (marker 5) when it is not.
                                        if (nextLegWalks) {
                                            fragment.uiHandler.post(new PointTask(fragment, endPoint, 0));
                                        } else {
                                            if (journeyLeg.isDisplayable()) {
                                                fragment.uiHandler.post(new PointTask(fragment, endPoint, 1));
                                            } else {
                                                fragment.uiHandler.post(new PointTask(fragment, endPoint, 2));
                                            }
                                        }
                                    }
                                    // end of non-terminal points on route
                                }

                                // Only displayable legs whose "geometry" object has "coords" get a
                                // drawn polyline. requireNonNull throws, aborting through the
                                // outer catch, when "geometry" is present but is not a JSON
                                // object.
                                if (journeyLeg.isDisplayable() && ((JSONObject) journeyLeg.data).has("geometry") &&
                                        Objects.requireNonNull(((JSONObject) journeyLeg.data).optJSONObject("geometry")).has("coords")) {

                                    Logger.debug("c0", "route has polyline, show this");
                                    Logger.debug("c0", "draw polyline service = " + leg.toString());
                                    Service service;
                                    // The service comes from an inline "service" object first.
                                    // Failing that, it is looked up in the current MapData by
                                    // "service_code", then as the "WALK" entry for walking legs,
                                    // and last as the "UNSUPPORTED" entry.
                                    if (leg.has("service")) {
                                        service = new Service(leg.optJSONObject("service"));
                                    } else if (leg.has("service_code")) {
                                        service = ((MapData) fragment.dataViewModel.getMapData().getValue()).getService(leg.optString("service_code"));
                                    } else if (leg.has("mode") && leg.optString("mode").equals("WALK")) {
                                        service = ((MapData) fragment.dataViewModel.getMapData().getValue()).getService("WALK");
                                    } else {
                                        service = ((MapData) fragment.dataViewModel.getMapData().getValue()).getService("UNSUPPORTED");
                                    }
                                    // PolylineDrawTask is posted ahead of the kind 0
                                    // BackgroundTask for the same leg, and both receive the shared
                                    // builder.
                                    fragment.uiHandler.post(new PolylineDrawTask(fragment, builder, i, service, journeyLeg));
                                    fragment.uiHandler.post(new BackgroundTask(fragment, leg, i, builder, 0));
                                } else {
                                    Logger.debug("c0", "route has no polyline, show our own");
                                    // A leg without coords gets a kind 1 BackgroundTask. A POI
                                    // line is posted before the first leg if the response has
                                    // from_poi_id, and after the last leg if it has to_poi_id, so
                                    // RouteSchematicTask kinds 1 and 2 are posted only when their
                                    // id key exists.
                                    if (i == 0 && routeJson.has("from_poi_id")) {
                                        Logger.debug("c0", "add a from POI polyline");
                                        fragment.uiHandler.post(new RouteSchematicTask(fragment, routeJson, 1));
                                    }
                                    fragment.uiHandler.post(new BackgroundTask(fragment, leg, i, builder, 1));
                                    if (i == legList.length() - 1) {
                                        if (routeJson.has("to_poi_id")) {
                                            Logger.debug("c0", "add a to POI polyline");
                                            fragment.uiHandler.post(new RouteSchematicTask(fragment, routeJson, 2));
                                        }
                                    }
                                }
                            } // end of for loop for legs
                            // Posted last, after every task that was given the builder, and
                            // skipped when leg_list is empty.
                            fragment.uiHandler.post(new BoundsFitTask(6, fragment, builder));
                        } // end of if route length > 0
                    }
                } catch (Exception e) {
                    // Failures are only printed, and the fragment receives no notice of them.
                    e.printStackTrace();
                }
                break;
            default:
                // Any kind other than 0 skips the JSON work and passes the whole response to the
                // fragment.
                fragment.showRouteResult(response);
                break;
        }
    }
}
