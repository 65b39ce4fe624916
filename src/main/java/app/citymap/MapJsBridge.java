/*
 * Receives event messages from JavaScript in a web view as JSON text, reads an "event" name and a
 * "data" object, and turns each known event into an update of the map view or a task posted to the
 * main looper. Methods marked with JavascriptInterface are called off the main thread, so most
 * view work is handed to runnables through a Handler on the main looper. Trace start and stop
 * events share a map of Firebase Performance traces, keyed by trace name and held by the metadata
 * owner. A stop only finds a trace that an earlier start with the same name stored there.
 */
package app.citymap;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.firebase.perf.metrics.Trace;
import com.melvovio.svg.library.MelvovioMapView;

import actions.LegRunnable;

import ad.bridge.CallbackRunnable;

import subscription.Logger;

import meta.Metadata;

import perf.TraceHost;

import tracing.TraceSupport;

import com.google.firebase.perf.FirebasePerformance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS bridge interface.
 * This will handle all JS events
 */
public final class MapJsBridge {

    /**
     * Must be assigned before the page starts sending events, because the initialised and
     * map:showRoute branches and showToast read it directly.
     */
    public MelvovioMapView mapView;

    /**
     * Null text or text that fails to parse is ignored after logging, and no event is handled.
     * Within this method, the getString calls in the map:apimetadata branch are what throw the
     * declared JSONException when a "name" key is missing.
     */
    @JavascriptInterface
    public void jsonHandler(String jsonString) throws JSONException {
        SvgLog.logDebug("g","receiveJson [" + jsonString + "]");

        // Parse data
        JSONObject jsonObject = null;
        if (jsonString != null) {
            try {
                // A parse failure leaves jsonObject null, so the null check below skips all event
                // handling.
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                // optString gives an empty string when "event" is absent, and that value falls
                // through to the default case and is logged as unknown.
                String event = jsonObject.optString("event");
                // optJSONObject gives null when "data" is absent or is not an object; each case
                // reads its own fields from it.
                final JSONObject data = jsonObject.optJSONObject("data");
                SvgLog.logJs("event received [" + event + "]");

                switch (event) {
                    case "initialised":
                        // optInt gives 0 for a missing width or height, so the map view would
                        // record a 0 size.
                        int width = data.optInt("width");
                        int height = data.optInt("height");
                        mapView.mapWidth = width;
                        mapView.mapHeight = height;

                        mapView.enableShowBackground(false);

                        // Set padding
                        int[] padding = new int[4];
                        if (data.has("bounds")) {
                            JSONObject bounds = data.optJSONObject("bounds");
                            padding[0] = bounds.optInt("left");
                            padding[1] = bounds.optInt("top");
                            padding[2] = bounds.optInt("right");
                            padding[3] = bounds.optInt("bottom");
                        }

                        SvgLog.logJs("init mapWidth[" + data.optInt("width")
                                + "] mapHeight[" + data.optInt("height") + "]");

                        Handler handlerInit = new Handler(Looper.getMainLooper());
                        // The padding array is handed to the task as is, and the view work runs
                        // later on the main thread.
                        handlerInit.post(new MapEventTask(19, this, padding, null));
                        break;
                    case "map:clear":
                        SvgLog.logJs("mapclear");
                        Handler handlerMapCleared = new Handler(Looper.getMainLooper());
                        // Only a reference to this bridge is passed, since the clear event carries
                        // no data.
                        handlerMapCleared.post(new CallbackRunnable(this, 26));
                        break;
                    case "station:tap":
                        String tapStationCode = data.optString("code");

                        JSONObject tapCoords = data.optJSONObject("coords");

                        // Missing x or y values default to 0.
                        final int tapX = tapCoords.optInt("x");
                        final int tapY = tapCoords.optInt("y");

                        final String alignment = data.optString("alignment");
                        SvgLog.logJs("station tap x[" + tapX + "] y[" + tapY + "]");
                        Handler handlerStationTap = new Handler(Looper.getMainLooper());
                        // Tap and locate build the same kind of runnable from the same fields and
                        // differ only in the final argument, 0 here and 1 below.
                        handlerStationTap.post(
                                new StationActionRunnable(this, tapStationCode, tapX, tapY, alignment, 0));
                        break;
                    case "station:locate":
                        String locateStationCode = data.optString("code");

                        JSONObject coords = data.optJSONObject("coords");

                        int locateX = coords.optInt("x");
                        int locateY = coords.optInt("y");
                        String alignmentStationLocate = data.optString("alignment");

                        SvgLog.logJs("locate code[" + locateStationCode + "] [" + locateX + "][" + locateY + "]");
                        Handler handlerStationLocate = new Handler(Looper.getMainLooper());
                        handlerStationLocate.post(
                                new StationActionRunnable(this, locateStationCode, locateX, locateY,
                                        alignmentStationLocate, 1));
                        break;
                    case "station:nearest":
                        String stationCode = data.optString("code");

                        Handler handlerStationCheckNearest = new Handler(Looper.getMainLooper());
                        handlerStationCheckNearest.post(
                                new PanelToggleRunnable(this, stationCode, 1));
                        break;
                    case "station:cleared":
                        String type = data.optString("type");
                        SvgLog.logJs("station clear type[" + type + "]");

                        Handler handlerStationClear = new Handler(Looper.getMainLooper());

                        handlerStationClear.post(new PanelToggleRunnable(this, type, 0));
                        break;
                    case "map:showRoute":
                        JSONObject showRouteBounds = data.optJSONObject("bounds");
                        JSONArray showRouteClusters = data.optJSONArray("clusters");
                        SvgLog.logJs("showRoute bounds[" + showRouteBounds + "]");
                        SvgLog.logJs("showRoute clusters[" + showRouteClusters + "]");

                        SvgLog.logDebug("g", "clusters = " + showRouteClusters);
                        // The clusters are set on the calling thread before the bounds task is
                        // scheduled, so they are already in place when that task runs 600 ms
                        // later.
                        mapView.setRouteInfo(showRouteClusters);

                        new Handler(Looper.getMainLooper()).postDelayed(new MapEventTask(20, this, showRouteBounds, null), 600L);
                        break;
                    case "map:showLeg":
                        JSONObject legBounds = data.optJSONObject("bounds");
                        int legIndex = data.optInt("leg");
                        SvgLog.logJs("showLeg legIndex[" + legIndex + "]");
                        // A missing "leg" value becomes index 0.
                        new Handler(Looper.getMainLooper()).post(new LegRunnable(this, legIndex, legBounds));
                        break;
                    case "map:apimetadata":
                        JSONArray calls = data.optJSONArray("calls");
                        // Only the entries at positions 1 and 2 of "calls" are read; position 0 is
                        // not used.
                        JSONObject requestCall = calls.optJSONObject(1);
                        JSONObject routeCall = calls.optJSONObject(2);
                        // Unlike the optString calls elsewhere, getString throws when "name" is
                        // missing, and the exception leaves jsonHandler.
                        String requestName = requestCall.getString("name");
                        String routeName = routeCall.getString("name");
                        SvgLog.logJs(requestName);
                        Handler handlerMetaData = new Handler(Looper.getMainLooper());
                        handlerMetaData.post(
                                new MapEventTask(13, this, requestName, routeName));
                        break;
                    case "trace:start":
                        final String traceNameStart = data.optString("traceName");
                        showLog("start trace [" + traceNameStart + "]");
                        BaseBundle startAttributes = TraceSupport.jsonToBundle(data);
                        Metadata startMetadata = TraceSupport.metadata;
                        // When no metadata is set, nothing is started and nothing beyond the
                        // showLog line is logged.
                        if (startMetadata != null) {
                            if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
                                Trace trace = FirebasePerformance.getInstance().newTrace(traceNameStart);
                                // Each key in the attribute bundle is copied onto the trace before
                                // it starts.
                                for (String key : startAttributes.keySet()) {
                                    trace.putAttribute(key, startAttributes.getString(key));
                                }
                                trace.start();
                                ((TraceHost) startMetadata.owner).traces.put(traceNameStart, trace);
                                Logger.log("i0", "onStartPerformanceTrace [" + traceNameStart + "] [" + startAttributes + "]");
                                // Breaking here skips the "monitoring disabled" log that follows
                                // the inner if.
                                break;
                            }
                            Logger.log("i0", "onStartPerformanceTrace monitoring disabled");
                        }
                        break;
                    case "trace:stop":
                        final String traceNameStop = data.optString("traceName");
                        showLog("end trace [" + traceNameStop + "]");
                        BaseBundle endAttributes = TraceSupport.jsonToBundle(data);
                        Metadata stopMetadata = TraceSupport.metadata;
                        if (stopMetadata != null) {
                            if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
                                // A stop with no matching start, or a repeated stop, finds null
                                // and only writes a debug log.
                                Trace trace = ((TraceHost) stopMetadata.owner).traces.get(traceNameStop);
                                if (trace != null) {
                                    for (String key : endAttributes.keySet()) {
                                        trace.putAttribute(key, endAttributes.getString(key));
                                    }
                                    trace.stop();
                                    ((TraceHost) stopMetadata.owner).traces.remove(traceNameStop);
                                    Logger.log("i0", "onStopPerformanceTrace [" + traceNameStop + "] [" + endAttributes + "]");
                                    break;
                                }
                                Logger.debug("i0", "onStopPerformanceTrace [" + traceNameStop + "] not found");
                                break;
                            }
                            Logger.log("i0", "onStopPerformanceTrace monitoring disabled");
                        }
                        break;
                    case "debug":
                        // Only a fixed text is logged; the event's data is not read.
                        SvgLog.logJs("debug message");
                        break;
                    default:
                        SvgLog.logError("g", "Unknown JS event [" + event + "] received");
                        SvgLog.logJs("Unknown JS event [" + event + "] received");
                        break;
                }
            }
        }
    }

    /**
     * Also called by the trace branches, so trace start and stop messages pass through the same
     * "logged[...]" prefix.
     */
    @JavascriptInterface
    public void showLog(String message) {
        SvgLog.logJs("logged[" + message + "]");
    }

    @JavascriptInterface
    public void showToast(String message) {
        // The toast uses the map view's context and is shown for the short duration.
        Toast.makeText(mapView.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
