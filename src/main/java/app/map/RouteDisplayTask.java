/*
 * Draws the network map, or removes route lines from it, as chosen by kind. Kind 0 reads the
 * fragment's MapData and turns each service chain into polyline options coloured by its service.
 * It turns each visible cluster into a station icon plus a title marker. It posts everything to
 * the fragment's uiHandler, the lines in one task and the markers in batches. Any other kind walks
 * the fragment's polyline list, removes lines tagged as route lines and posts a PolylineTask for
 * each other line. Each map object travels with its JSON data in a kotlin Pair.
 */
package app.map;

import android.graphics.Color;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import actions.PolylineTask;
import app.route.RouteViewModel;
import kotlin.Pair;
import subscription.Logger;
import routing.Cluster;
import routing.Link;
import routing.MapData;
import routing.Service;
import tasks.MapLoadTask;
import config.AppConfig;

/**
 * Runnable to draw routes and related markers.
 */
public final class RouteDisplayTask implements Runnable {
    public final MapFragment mapFragment;
    public final int kind;

    public RouteDisplayTask(MapFragment fragment, int kind) {
        this.kind = kind;
        this.mapFragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                ArrayList<Polyline> routeLines = new ArrayList<>();
                CopyOnWriteArrayList<Polyline> polylines = mapFragment.polylines;

                // Route lines are gathered first and removed in a second pass. Iteration covers a
                // snapshot of the copy-on-write list either way.
                for (Polyline polyLine : polylines) {
                    // A line whose JSON lacks the "route" flag counts as a non-route line.
                    if (MapFragment.getPolylineJson(polyLine).optBoolean("route", false)) {
                        routeLines.add(polyLine);
                    } else {
                        mapFragment.uiHandler.post(new PolylineTask(polyLine, 25));
                    }
                }
                for (Polyline line : routeLines) {
                    Logger.debug("c0", "preRouteCleanup removeMarker [" + MapFragment.getPolylineJson(line).toString() + "]");
                    // Removing the line from the tracking list and from the map keeps the two in
                    // step.
                    polylines.remove(line);
                    line.remove();
                }
                break;
            case 0:
                Logger.debug("c0", "showAllNetworkRoutes start lines");
                ClusterStore mapMarkers = mapFragment.mapMarkers;
                Handler handler = mapFragment.uiHandler;
                RouteViewModel routeViewModel = mapFragment.dataViewModel;
                GoogleMap googleMap = mapFragment.googleMap;
                int mode = mapFragment.mapMode;
                CopyOnWriteArrayList<Polyline> lineList = mapFragment.polylines;
                // Assumes map data is loaded; a null value would throw here.
                Cluster[] clusters = ((MapData) routeViewModel.getMapData().getValue()).clusters;
                ArrayList<Pair> pending = new ArrayList<>();

                for (LinkedList list : ((MapData) routeViewModel.getMapData().getValue()).serviceChains) {
                    // The chain's first entry is comma-separated and its first field names the
                    // service. For example, "X,Y" gives "X".
                    String serviceCode = ((String) list.get(0)).split(",")[0];
                    String colour = ((MapData) routeViewModel.getMapData().getValue()).getService(serviceCode).json.optString("line_background_color", "");
                    // A line without a colour is drawn grey.
                    int lineColor = colour.isEmpty() ? Color.GRAY : Color.parseColor(colour);
                    ArrayList<LatLng> latlngs = new ArrayList<>();
                    PolylineOptions lineOptions = new PolylineOptions();
                    Iterator<?> iterator = list.iterator();
                    Cluster node;

                    // Every entry maps to a cluster through startStationIndex, and then the last
                    // entry is mapped again through endStationIndex. So a chain of 3 entries
                    // yields 4 points.
                    while (iterator.hasNext()) {
                        String station = (String) iterator.next();
                        node = clusters[AppConfig.startStationIndex(station)];
                        latlngs.add(new LatLng(node.latitude, node.longitude));
                    }
                    node = clusters[AppConfig.endStationIndex((String) list.getLast())];
                    latlngs.add(new LatLng(node.latitude, node.longitude));
                    lineOptions.geodesic(true);
                    lineOptions.color(lineColor);
                    // Lines are 20 px wide only when the map mode is 4, and 12 px otherwise.
                    lineOptions.width(20.0F);
                    if (mode != 4) {
                        lineOptions.width(12.0F);
                    }
                    lineOptions.addAll(latlngs);
                    // Z-index 2 keeps the lines under station markers, which use 3. Joint type 2
                    // is the Maps SDK's round joint.
                    lineOptions.zIndex(2.0F);
                    lineOptions.jointType(2);
                    JSONObject lineJson = new JSONObject();
                    try {
                        // The id joins the chain's first and last entries with a hyphen. A false
                        // "route" flag means the cleanup branch keeps these lines.
                        lineJson.put("id", (String) list.getFirst() + "-" + (String) list.getLast());
                        lineJson.put("route", false);
                        lineJson.put("servicecolour", colour);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pending.add(new Pair(lineOptions, lineJson));
                }
                // All service lines go to the UI thread in a single MapLoadTask.
                handler.post(new MapLoadTask(pending, googleMap, lineList, 6));
                Logger.debug("c0", "showAllNetworkRoutes done lines");
                // The fragment's fields are read again for the marker pass.
                mapMarkers = mapFragment.mapMarkers;
                handler = mapFragment.uiHandler;
                routeViewModel = mapFragment.dataViewModel;
                googleMap = mapFragment.googleMap;
                mode = mapFragment.mapMode;
                CopyOnWriteArrayList markers = mapFragment.markers;
                clusters = ((MapData) routeViewModel.getMapData().getValue()).clusters;
                pending = new ArrayList<>();
                int length = clusters.length;
                // leaving this block on abort skips the final batch
                stations:
                {
                    for (int i = 0; i < length; ++i) {
                        Cluster node = clusters[i];
                        // Null clusters and hidden clusters get no marker.
                        if (node != null) {
                            String clusterId = node.id;
                            if (!node.hidden) {
                                int[] linksIn = node.linksIn;
                                boolean isInterchange = false;
                                MapData mapData = node.network;
                                String lastService = null;
                                String groupName = null;
                                // Only services not ignored are compared. The first such service
                                // and its group are remembered. Any later service with a different
                                // name marks an interchange unless its non-empty group equals the
                                // first one's. For example, L1 and L2 both in group "G" give no
                                // interchange, but L2 with an empty group does.
                                interchangeCheck:
                                {
                                    if (linksIn != null) {
                                        for (int linkIndex : linksIn) {
                                            Link link = mapData.links[linkIndex];
                                            Service service = mapData.services[link.serviceIndex];
                                            if (!service.isIgnored()) {
                                                String serviceName = service.name;
                                                if (lastService == null) {
                                                    groupName = service.getGroupName();
                                                    lastService = serviceName;
                                                } else if (!serviceName.equals(lastService) && (service.getGroupName().length() <= 0 || !service.getGroupName().equals(groupName))) {
                                                    isInterchange = true;
                                                    break interchangeCheck;
                                                }
                                            }
                                        }
                                    }
                                    // Outgoing links continue the comparison from the state left
                                    // by the incoming links.
                                    int[] linksOut = node.linksOut;
                                    if (linksOut != null) {
                                        for (int linkIndex : linksOut) {
                                            Link link = mapData.links[linkIndex];
                                            Service service = mapData.services[link.serviceIndex];
                                            if (!service.isIgnored()) {
                                                String serviceName = service.name;
                                                if (lastService == null) {
                                                    groupName = service.getGroupName();
                                                    lastService = serviceName;
                                                } else if (!serviceName.equals(lastService) && (service.getGroupName().length() <= 0 || !service.getGroupName().equals(groupName))) {
                                                    isInterchange = true;
                                                    break interchangeCheck;
                                                }
                                            }
                                        }
                                    }
                                }
                                LatLng latlng = new LatLng(node.latitude, node.longitude);
                                String stationName = node.getName();
                                // The icon is centred on the station and drawn at z-index 3, above
                                // the lines.
                                MarkerOptions options = (new MarkerOptions()).position(latlng).icon(mapMarkers.getStationIcon(mapFragment.getContext(), isInterchange, 2, null, mapFragment)).anchor(0.5F, 0.5F).zIndex(3.0F).title(stationName);
                                JSONObject json = new JSONObject();

                                try {
                                    // Only non-interchange stations with at least one incoming
                                    // link get a highlight colour, taken from the service of their
                                    // first incoming link.
                                    if (!isInterchange) {
                                        linksIn = node.linksIn;
                                        if (linksIn != null) {
                                            int count = linksIn.length;
                                            String lineName;
                                            if (count > 0) {
                                                Link link = ((MapData) routeViewModel.getMapData().getValue()).links[node.linksIn[0]];
                                                Service service = link.network.services[link.serviceIndex];
                                                lineName = service.name;
                                                json.put("highlight_colour", ((MapData) routeViewModel.getMapData().getValue()).getService(lineName).json.optString("line_background_color", ""));
                                            }
                                        }
                                    }
                                    json.put("selectedstate", 2);
                                    json.put("type", "STATION");
                                    json.put("id", clusterId);
                                    json.put("cluster", clusterId);
                                    json.put("interchange", isInterchange);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                pending.add(new Pair(options, json));
                                // The check comes after a station marker is queued but before its
                                // title. On abort neither that marker nor anything else still
                                // pending is posted.
                                if (mapFragment.getContext() == null || mapFragment.isRemoving() || mapFragment.isDetached()) {
                                    Logger.debug("o0", "showAllNetworkRoutes map is being destoryed, abort");
                                    break stations;
                                }
                                // Each station adds two entries: its marker and its title marker.
                                pending.add(ClusterStore.createTitleMarker(latlng, stationName, node.id, node.id, false, false, mapFragment));
                                // At two entries per station, pending reaches 22 after 11 stations
                                // and is posted. The list is copied before clearing because the
                                // handler runs the batch later.
                                if (pending.size() > 20) {
                                    Logger.debug("o0", "showAllNetworkRoutes want to add a batch");
                                    ArrayList<Pair> batch = new ArrayList<>();
                                    batch.addAll(pending);
                                    pending.clear();
                                    handler.post(new RouteBatchRunnable(mapMarkers, mapFragment, batch, googleMap, mode, markers, 0));
                                }
                            }
                        }
                    }
                    Logger.debug("o0", "showAllNetworkRoutes end");
                    // The last partial batch is posted only while the fragment is still attached
                    // and not being removed.
                    if (mapFragment.getContext() != null && !mapFragment.isRemoving() && !mapFragment.isDetached()) {
                        handler.post(new RouteBatchRunnable(mapMarkers, mapFragment, pending, googleMap, mode, markers, 1));
                    }
                }
                // Logged even after an abort, and before the handler has drawn any markers.
                Logger.debug("c0", "showAllNetworkRoutes start markers");
        }
    }
}
