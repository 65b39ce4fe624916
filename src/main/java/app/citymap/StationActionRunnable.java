/*
 * Applies a map station event to the route and main view models, reaching them through the host
 * map view's action listener, and does nothing when that listener is null. Mode 0 handles a tap.
 * After guards for the search tab, unknown stations and stepthrough, it marks the map action as
 * select, then sets or clears the FROM or TO endpoint on a copy of the RouteSelection and
 * publishes that copy. Other modes handle a locate: the station's focus mode decides whether to
 * zoom in, add a marker only, or mark an endpoint. The remaining paths then zoom or pan to posX,
 * posY when the listener is not paused.
 */
package app.citymap;

import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.perf.metrics.Trace;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.svg.library.MelvovioMapView;

import java.util.Objects;

import ad.bridge.FragmentChecks;
import app.graphics.MarkerIconFactory;
import subscription.Logger;
import app.map.MapActionListener;
import app.map.MapFocusMode;
import tracing.TraceHelper;
import app.route.Endpoint;
import app.route.MapAction;
import app.route.RouteSelection;
import app.route.RouteViewModel;
import model.RouteEndpoint;
import stations.StationNameResolver;
import routing.Cluster;
import routing.MapData;
import uk.co.mxdata.bostonsubway.R;

/**
 * Station callback run on behalf of the host's map action listener.
 *
 * <ul>
 *   <li>0: station tapped</li>
 *   <li>other modes: station located</li>
 * </ul>
 */
public final class StationActionRunnable implements Runnable
{
    /** 0 = tap, otherwise locate. */
    public final int mode;
    /** Host bridge whose map view provides the action listener. */
    public final MapJsBridge host;
    /** Station identifier. */
    public final String stationId;
    /**
     * posX and posY go into every marker built here and are the centre of each zoom and pan, while
     * alignment is only copied into markers.
     */
    public final int posX;
    public final int posY;
    public final String alignment;

    public StationActionRunnable(MapJsBridge host, String stationId, int posX, int posY,
                          String alignment, int mode)
    {
        this.mode = mode;
        this.host = host;
        this.stationId = stationId;
        this.posX = posX;
        this.posY = posY;
        this.alignment = alignment;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
            {
                // With no action listener the tap does nothing, and the trace is never started.
                if (host.mapView.getActionListener() != null)
                {
                    MapActionListener listener = (MapActionListener) host.mapView.getActionListener();
                    // Each exit from the tap path below stops this trace first. Here break and
                    // return both simply end run.
                    Trace tapStationPerfTrace = TraceHelper.startTrace("stationTap");

                    Logger.error("i0", "station tapped " + stationId);
                    Logger.debug("i0", "station tapped " + stationId);
                    Logger.debug("i0", "active fragment = " + listener.mainViewModel.getMapTab().getValue());

                    // While search is active, a tap changes nothing beyond the log lines above.
                    if (FragmentChecks.isActive(listener.mainViewModel, "search"))
                    {
                        Logger.debug("i0", "search is active, tap disabled");
                        tapStationPerfTrace.stop();
                        break;
                    }
                    // Ignore taps on stations missing from the loaded map data
                    RouteViewModel routeViewModel = listener.routeViewModel;
                    // This MapData value is reused for the cluster lookups in the marker code
                    // below.
                    MapData mapData =
                            (MapData) routeViewModel.getMapData().getValue();
                    // This check also guarantees that getCluster is non-null in the marker code
                    // below.
                    if (mapData == null || mapData.getCluster(this.stationId) == null)
                    {
                        Logger.warn("i0", "station does not exist, ignore");
                        tapStationPerfTrace.stop();
                        break;
                    }

                    // Analytics is logged before the stepthrough check, so a tap during
                    // stepthrough is still counted even though it changes no action or selection.
                    Bundle bundle = new Bundle();
                    bundle.putString("identifier", this.stationId);
                    bundle.putString("map_type", "network");
                    AnalyticsManager.getInstance().logEvent("MapView_Map_TapStation", bundle);

                    if (FragmentChecks.isActive(listener.mainViewModel, "stepthrough"))
                    {
                        tapStationPerfTrace.stop();
                        break;
                    }

                    // The action is set before the selection is published, whichever branch runs
                    // below.
                    listener.mainViewModel.getMapAction().setValue(MapAction.ACTION_SELECT);

                    // oldModel is only read for the current endpoint names. The edits go to
                    // newModel, taken from copySelection, which each branch publishes through
                    // setValue.
                    RouteSelection oldModel = listener.routeViewModel.getSelection().getValue();
                    RouteSelection newModel = listener.routeViewModel.copySelection();
                    // With FROM chosen, a tap on the station equal to the to-name clears finish
                    // instead of making start and finish the same; any other tap becomes the new
                    // start. For example, with to-name A, tapping A sets finish to null.
                    if (listener.routeViewModel.getEndpointSelection().getValue() == Endpoint.FROM)
                    {
                        if (!this.stationId.equals(oldModel.getToName()))
                        {
                            newModel.start = new RouteEndpoint(this.stationId);
                            MarkerInfo markerInfo = new MarkerInfo();
                            markerInfo.posX = this.posX;
                            markerInfo.posY = this.posY;
                            markerInfo.alignment = this.alignment;
                            // The marker stores the cluster's id, not stationId, and its display
                            // name is resolved from that same cluster id.
                            markerInfo.stationId = mapData.getCluster(this.stationId).getId();
                            markerInfo.stationName = StationNameResolver.getInstance().getName(mapData.getCluster(this.stationId).getId());
                            RouteEndpoint routeEndpoint = newModel.start;
                            routeEndpoint.marker = markerInfo;
                            listener.routeViewModel.getSelection().setValue(newModel);
                        } else
                        {
                            Logger.debug("i0", "unselect to");
                            newModel.finish = null;
                            listener.routeViewModel.getSelection().setValue(newModel);
                        }
                    } else if (!this.stationId.equals(oldModel.getFromName()))
                    {
                        newModel.finish = new RouteEndpoint(this.stationId);
                        MarkerInfo markerInfo = new MarkerInfo();
                        markerInfo.posX = this.posX;
                        markerInfo.posY = this.posY;
                        markerInfo.alignment = this.alignment;
                        markerInfo.stationId = mapData.getCluster(this.stationId).getId();
                        // Same marker build as the start branch, attached to finish instead.
                        markerInfo.stationName = StationNameResolver.getInstance().getName(mapData.getCluster(this.stationId).getId());
                        RouteEndpoint toEndpoint = newModel.finish;
                        toEndpoint.marker = markerInfo;
                        listener.routeViewModel.getSelection().setValue(newModel);
                    } else
                    {
                        Logger.debug("i0", "unselect from");
                        newModel.start = null;
                        listener.routeViewModel.getSelection().setValue(newModel);
                    }
                    tapStationPerfTrace.stop();
                }
                return;
            }
            default:
            {
                // Locate needs the listener and loaded map data. Without them nothing
                // happens.
                if (host.mapView.getActionListener() != null)
                {
                    MapActionListener listener = (MapActionListener) host.mapView.getActionListener();
                    Logger.debug("i0", "station located " + this.stationId);
                    if (listener.routeViewModel != null && listener.routeViewModel.getMapData().getValue() != null)
                    {
                        // A focus value that matches none of the modes checked below, null
                        // included, skips all marker work and goes straight to the zoom or pan
                        // step.
                        MapFocusMode focus = listener.focusModes.get(this.stationId);
                        // When the listener is not visible or has no activity, no marker or focus
                        // handling happens: the action is only marked as locate, and the zoom or
                        // pan step still runs.
                        if (listener.isVisible() && listener.getActivity() != null)
                        {
                            if (focus == MapFocusMode.MAP_OPEN)
                            {
                                Logger.debug("i0", "station map open pan");
                                // MAP_OPEN zooms to four times the display density, centred on the
                                // point; for example, density 2.75 gives scale 11.0. The last
                                // argument is 200, and the method returns before the zoom or pan
                                // step.
                                listener.mapView.scaleToAnimated(listener.getResources().getDisplayMetrics().density * 4.0f, this.posX, this.posY, 200);
                                return;
                            }
                            MapFocusMode fromMarkerOnly = MapFocusMode.FROM_MARKER_ONLY;
                            MapFocusMode toMarkerOnly = MapFocusMode.TO_MARKER_ONLY;
                            // A station missing from the loaded map data gets no marker, as a tap
                            // on it is ignored.
                            Cluster located = ((MapData) listener.routeViewModel.getMapData().getValue()).getCluster(this.stationId);
                            // Marker-only modes draw a start or end marker straight onto the map
                            // view, leave the selection untouched and return, so no zoom or pan
                            // follows.
                            if (focus == fromMarkerOnly || focus == toMarkerOnly)
                            {
                                if (located == null)
                                {
                                    return;
                                }
                                MarkerInfo markerInfo = new MarkerInfo();
                                markerInfo.posX = this.posX;
                                markerInfo.posY = this.posY;
                                markerInfo.alignment = this.alignment;
                                // As in the tap path, the marker's id and name come from the
                                // cluster, not from stationId.
                                markerInfo.stationId = ((MapData) listener.routeViewModel.getMapData().getValue()).getCluster(this.stationId).getId();
                                markerInfo.stationName = StationNameResolver.getInstance().getName(((MapData) listener.routeViewModel.getMapData().getValue()).getCluster(this.stationId).getId());
                                if (focus == fromMarkerOnly)
                                {
                                    // The start icon is built from icon_circle_start, and the end
                                    // icon below from icon_circle_end.
                                    listener.mapView.addFromMarker(markerInfo, MarkerIconFactory.create(ResourcesCompat.getDrawable(listener.getResources(), R.drawable.icon_circle_start, null)));
                                }
                                if (focus == toMarkerOnly)
                                {
                                    listener.mapView.addToMarker(markerInfo, MarkerIconFactory.create(ResourcesCompat.getDrawable(listener.getResources(), R.drawable.icon_circle_end, null)));
                                }
                                return;
                            }
                            MapFocusMode fromMode = MapFocusMode.FROM;
                            MapFocusMode toMode = MapFocusMode.TO;
                            // FROM and TO attach the marker to the existing endpoint of a copied
                            // selection. A missing endpoint gets no marker, but the copy is still
                            // published and the view still zooms or pans below. A station missing
                            // from the loaded map data only zooms or pans.
                            if ((focus == fromMode || focus == toMode) && located != null)
                            {
                                RouteSelection routeSelection = listener.routeViewModel.copySelection();
                                MarkerInfo markerInfo = new MarkerInfo();
                                markerInfo.posX = this.posX;
                                markerInfo.posY = this.posY;
                                markerInfo.alignment = this.alignment;
                                markerInfo.stationId = ((MapData) listener.routeViewModel.getMapData().getValue()).getCluster(this.stationId).getId();
                                markerInfo.stationName = StationNameResolver.getInstance().getName(((MapData) listener.routeViewModel.getMapData().getValue()).getCluster(this.stationId).getId());
                                if (focus == fromMode)
                                {
                                    RouteEndpoint fromEndpoint = routeSelection.start;
                                    if (fromEndpoint != null)
                                    {
                                        fromEndpoint.marker = markerInfo;
                                    }
                                } else if (focus == toMode)
                                {
                                    RouteEndpoint toEndpoint = routeSelection.finish;
                                    if (toEndpoint != null)
                                    {
                                        toEndpoint.marker = markerInfo;
                                    }
                                }
                                listener.routeViewModel.getSelection().setValue(routeSelection);
                            }
                        } else
                        {
                            listener.mainViewModel.getMapAction().setValue(MapAction.ACTION_LOCATE);
                        }
                        // Zoom and pan need an unpaused listener that still has a context.
                        // Otherwise the locate ends after the state changes above.
                        if (!listener.paused && listener.getContext() != null)
                        {
                            Logger.debug("i0", "onStationLocated [" + listener.mapView.getMapZoomAtDeviceDensity() + "] [" + listener.mapView.getMapZoomLevel() + "]");
                            // Below density * 3.4 the view zooms in, and at or above it the view
                            // only pans. With density 3.0 the threshold is 10.2, so zoom level 8
                            // zooms and 12 pans.
                            if (listener.mapView.getMapZoomLevel() < listener.getResources().getDisplayMetrics().density * 3.4f)
                            {
                                MelvovioMapView mapView = listener.mapView;
                                float scale = listener.pendingScale;
                                // A pendingScale of exactly 0.0f is replaced by the map config's
                                // default zoom times density; for example, default zoom 4 at
                                // density 3.0 gives 12.0.
                                if (scale == 0.0f)
                                {
                                    MapData mapData = (MapData) listener.routeViewModel.getMapData().getValue();
                                    // Throws if the map data was cleared after the check
                                    // above.
                                    Objects.requireNonNull(mapData);
                                    scale = mapData.config.getDefaultZoom() * listener.getResources().getDisplayMetrics().density;
                                }
                                // This call passes no duration, unlike the MAP_OPEN zoom above.
                                mapView.scaleToAnimated(scale, this.posX, this.posY);
                                return;
                            }
                            // At or above the threshold, the point is panned to with no scale
                            // change made here.
                            listener.mapView.panToPoint(this.posX, this.posY);
                        }
                    }
                }
                return;
            }
        }
    }
}
