/*
 * Requests journeys from an online routing service and turns the JSON answer into RouteResult
 * objects for RouteViewModel. fetchRoute builds the request URL from the two endpoints, stores the
 * endpoints and the map data in fields, and enqueues an OkHttp call with responseCallback. The
 * static notifySuccess and notifyFailed take a loader and read those fields and session, so they
 * depend on an earlier fetchRoute and on session being set; with no session they only log. If
 * mode, time and date are set before fetchRoute, the timed journey URL is used.
 */
package app.journey;

import static subscription.Logger.log;

import device.DeviceInfo;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.debug.ResultCallback;
import app.route.RouteViewModel;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.melvovio.analytics.AnalyticsManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import poi.PoiItem;
import model.RouteEndpoint;
import model.RouteResult;
import routing.Cluster;
import routing.MapData;
import routing.StopLinker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A consumer and parser of online routing results.
 * Retrieves online routes and then notifies the results to {@link RouteViewModel}
 *
 * @see RouteViewModel
 * @see RouteResult
 */
public final class OnlineRouteLoader
{

    public static final int INITIAL_FLAG = 0;

    /**
     * Supplies the view model and the listener to the notify methods; while it is null, results
     * and failures are only logged.
     */
    public RoutingSession session;

    /**
     * Set by fetchRoute; notifySuccess copies its cluster id and POI id into each result.
     */
    public RouteEndpoint fromCluster;

    public RouteEndpoint toCluster;

    /**
     * Set by fetchRoute; notifySuccess passes it to StopLinker when it links intermediate stops.
     */
    public MapData stopLookup;

    /**
     * Created once in the constructor and reused by every fetchRoute on this loader.
     */
    public final ResultCallback responseCallback;

    /**
     * Fills {type} in the timed URL, which is used only when mode, time and date are all
     * non-empty.
     */
    public String mode;

    /**
     * Inserted unchanged into the {time} placeholder; date does the same for {date}.
     */
    public String time;

    public String date;

    /** Standard constructor */
    public OnlineRouteLoader()
    {
        super();
        responseCallback = new ResultCallback(this, 2);
    }

    /**
     * Retrieve an online route for the provided parameters
     *
     * @param activity the {@link androidx.fragment.app.FragmentActivity}
     * @param stopLookup the current {@link MapData} in use
     * @param fromCluster the {@link RouteEndpoint} to begin search at
     * @param toCluster the {@link RouteEndpoint} to end search at
     */
    public void fetchRoute(FragmentActivity activity, MapData stopLookup, RouteEndpoint fromCluster, RouteEndpoint toCluster)
    {
        // Cluster coordinates are the default; an endpoint that carries a POI has them replaced
        // below by the POI's own latitude and longitude strings.
        Cluster fromStation = stopLookup.getCluster(fromCluster.clusterId);
        Cluster toStation = stopLookup.getCluster(toCluster.clusterId);
        String fromLat = String.valueOf(fromStation.latitude);
        String fromLng = String.valueOf(fromStation.longitude);
        String toLat = String.valueOf(toStation.latitude);
        String toLng = String.valueOf(toStation.longitude);
        PoiItem poiItemStart = fromCluster.poi;
        PoiItem poiItemEnd = toCluster.poi;
        if (poiItemStart != null)
        {
            fromLat = poiItemStart.getLatitude();
            fromLng = poiItemStart.getLongitude();
        }
        if (poiItemEnd != null)
        {
            toLat = poiItemEnd.getLatitude();
            toLng = poiItemEnd.getLongitude();
        }
        // Read from the map data's config; if the config has no mode_param, SUBWAY is used.
        String modeText = stopLookup.config.data.optString("mode_param", "SUBWAY");
        String urlString;
        Request.Builder requestBuilder;
        // A new client is built for every request.
        OkHttpClient httpClient = new OkHttpClient();
        // Stored before the request is sent so the notify methods can read them; a later
        // fetchRoute on the same loader overwrites them.
        this.fromCluster = fromCluster;
        this.toCluster = toCluster;
        this.stopLookup = stopLookup;
        // For latitude 1.5 and longitude 2.5 this gives "1.5,2.5".
        String fromLatLng = fromLat + "," + fromLng;
        String toLatLng = toLat + "," + toLng;
        // If any of the three is null or empty, the plain journey URL is used, and it fills only
        // {fromLatLng}, {toLatLng} and {mode}.
        if (mode != null && time != null && date != null && mode.length() != 0 && time.length() != 0 && date.length() != 0)
        {
            // String.replace swaps every occurrence of each placeholder; a placeholder that is not
            // in the template leaves the string unchanged.
            urlString = RoutingUrls.getTimedJourneyUrl(activity).replace("{fromLatLng}", fromLatLng)
                            .replace("{toLatLng}", toLatLng)
                            .replace("{type}", mode)
                            .replace("{time}", time)
                            .replace("{date}", date)
                            .replace("{mode}", modeText);
        }
        else
        {
            urlString = RoutingUrls.getJourneyUrl(activity).replace("{fromLatLng}", fromLatLng)
                            .replace("{toLatLng}", toLatLng)
                            .replace("{mode}", modeText);
        }
        // Cluster ids are sent only for endpoints without a POI. They are appended with '&', so
        // the template is expected to already contain a query string.
        if (poiItemStart == null)
        {
            log("b", "append start cluster id");
            urlString = urlString + "&ocid=" + fromCluster.clusterId;
        }
        if (poiItemEnd == null)
        {
            log("b", "append end cluster id");
            urlString = urlString + "&dcid=" + toCluster.clusterId;
        }
        log("b", "JP url = " + urlString);

        requestBuilder = new Request.Builder();
        requestBuilder.url(urlString);
        // The User-Agent comes from DeviceInfo for this activity.
        requestBuilder.header("User-Agent", DeviceInfo.getUserAgent(activity));
        // The tag travels with the Request and can be read back from it later.
        requestBuilder.tag("online_single_mode");
        // The Firebase Performance wrapper records the call's timing and enqueues it; OkHttp runs
        // the call asynchronously and hands the outcome to responseCallback on a background
        // thread.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(requestBuilder.build()), responseCallback);
    }

    /**
     * Reports a failed online lookup. With a listener it clears the results and shows a failure on
     * the UI thread; without one it has the view model calculate the route instead.
     */
    public static void notifyFailed(OnlineRouteLoader loader, String message)
    {
        log("b", "notifyFailed [" + message + "]");
        
        RoutingSession session;
        
        session = loader.session;
        if (session != null)
        {
            RouteViewModel routeViewModel;
            log("d", "online routing failed with message [" + message + "]");
            // postValue can be called from a background thread and delivers on the main thread, so
            // the routes list and the status are cleared whatever thread reports the failure.
            if (session.listener != null)
            {
                routeViewModel = (RouteViewModel) session.viewModel;
                routeViewModel.getRecentRoutes().postValue(new ArrayList());
                routeViewModel.getRouteStatus().postValue(null);

                // The listener must be an OnlineRouteCallback here, or this cast throws.
                RouteSelectionFragment fragment = ((OnlineRouteCallback) session.listener).fragment;

                log("o0", "online failed");
                log("o0", "showOnlineFailure");

                // getActivity returns null once the fragment is detached, and then no failure is
                // shown.
                if (fragment.getActivity() != null)
                {
                    fragment.getActivity().runOnUiThread(new RouteRunnable(fragment, 1));
                }
            }
            else
            {
                // With no listener, the view model calculates the route instead of a failure being
                // shown.
                routeViewModel = (RouteViewModel) session.viewModel;
                routeViewModel.calculateRoute();
            }
        }
    }

    /**
     * Builds one RouteResult per element of journeys and posts the list, replacing earlier
     * results. An empty array posts an empty list. If a journey has no leg_list, or an element is
     * not an object, this throws and nothing is posted.
     */
    public static void notifySuccess(OnlineRouteLoader loader, JSONArray journeys)
            throws JSONException
    {
        ArrayList<RouteResult> routeResults;
        
        log("b", "notifySuccess [" + journeys + "]");

        // Without a session the journeys are only logged.
        if (loader.session != null)
        {
            routeResults = new ArrayList<>();
            for (int journeyIndex = 0; journeyIndex < journeys.length(); journeyIndex++)
            {
                JSONObject journeyJson = journeys.getJSONObject(journeyIndex);
                // These endpoint and map values come from the last fetchRoute and are the same for
                // every journey.
                MapData mapData = loader.stopLookup;
                RouteEndpoint startCluster = loader.fromCluster;
                RouteEndpoint endCluster = loader.toCluster;

                // Works on a copy, so the leg edits below never alter journeys.
                JSONObject sourceJourney = new JSONObject(journeyJson.toString());
                JSONObject newJourney = new JSONObject();
                // The bundle only feeds the analytics warnings logged below.
                Bundle bundle = new Bundle();
                bundle.putString("start_cluster", startCluster.clusterId);
                bundle.putString("end_cluster", endCluster.clusterId);
                try
                {
                    // The analytics time uses a GMT zone with zero offset; if formatting fails,
                    // the bundle has no "time" entry.
                    DateFormat timeFormat = DateFormat.getTimeInstance();
                    timeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
                    String analyticsTime = timeFormat.format(Calendar.getInstance().getTime());
                    bundle.putString("time", analyticsTime);
                    log("c", "analytics date is [" + analyticsTime + "]");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                JSONArray legList = sourceJourney.getJSONArray("leg_list");
                // Leg durations are summed in milliseconds. For example, legs of 120000 and 300000
                // give 420000, and 420000 / 60 / 1000 stores duration_travelling as 7; integer
                // division drops any remainder, so 90000 gives 1.
                int totalDuration = 0;
                for (int legIndex = 0; legIndex < legList.length(); legIndex++)
                {
                    totalDuration += legList.getJSONObject(legIndex).getInt("duration");
                }
                newJourney.put("duration_travelling", totalDuration / 60 / 1000);
                // With no legs, duration_mins and duration are never set.
                if (legList.length() > 0)
                {
                    try
                    {
                        JSONObject firstStart = legList.getJSONObject(0).getJSONObject("start");
                        JSONObject lastEnd = legList.getJSONObject(legList.length() - 1).getJSONObject("end");
                        // time_timezone is preferred. A leg end with only time falls back to it
                        // and logs a warning event. With neither key, optString gives an empty
                        // string, parse throws, and the catch below takes over.
                        String startTime = firstStart.optString("time_timezone");
                        if (!firstStart.has("time_timezone") && firstStart.has("time"))
                        {
                            AnalyticsManager.getInstance().logEvent("WARNING_invalid_journey_machine_time", bundle);
                            startTime = firstStart.optString("time");
                        }
                        String endTime = lastEnd.optString("time_timezone");
                        if (!lastEnd.has("time_timezone") && lastEnd.has("time"))
                        {
                            AnalyticsManager.getInstance().logEvent("WARNING_invalid_journey_machine_time", bundle);
                            endTime = lastEnd.optString("time");
                        }
                        DateFormat dateFormat = RouteResult.dateFormat;
                        Date startDate = dateFormat.parse(startTime);
                        Date endDate = dateFormat.parse(endTime);
                        // Minutes come from the absolute gap between the first start and the last
                        // end, truncated; for example, 10:00:00 to 10:07:45 is 465000 ms, which
                        // gives 7.
                        long durationMins = Math.abs(endDate.getTime() - startDate.getTime()) / 60000L;
                        log("c", "Leg duration is " + (endDate.getTime() - startDate.getTime()));
                        // The test uses the signed gap and requires it to be strictly between
                        // 30000 and 60000. So 45000 gives 1 instead of 0, while exactly 30000, or
                        // an end before the start, keeps the truncated value.
                        if (endDate.getTime() - startDate.getTime() > 30000L && endDate.getTime() - startDate.getTime() < 60000L)
                        {
                            // a journey of 30 to 60 seconds counts as one minute
                            durationMins = 1L;
                        }
                        newJourney.put("duration_mins", durationMins);
                        // duration is kept in milliseconds, unlike duration_mins.
                        newJourney.put("duration", Math.abs(endDate.getTime() - startDate.getTime()));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any failure above, including a missing start or end object, falls back
                        // to the summed leg durations: 420000 ms gives duration_mins 7 and
                        // duration 420000.
                        newJourney.put("duration_mins", totalDuration / 60000);
                        newJourney.put("duration", totalDuration);
                    }
                }

                JSONArray processedLegs = new JSONArray();
                // Holds the duration in milliseconds of the last WAIT leg seen, until a following
                // leg takes it.
                int pendingWait = 0;
                for (int legIndex = 0; legIndex < legList.length(); legIndex++)
                {
                    JSONObject legObj = legList.getJSONObject(legIndex);
                    if (pendingWait != 0)
                    {
                        // a skipped wait leg is folded into the following leg
                        log("c", "adding a wait [" + pendingWait + "] to next leg");
                        legObj.put("has_wait", true);
                        // The wait is stored in whole minutes, so 150000 ms becomes 2. A WAIT leg
                        // at the end of the list has no following leg, so its time is not attached
                        // anywhere.
                        legObj.put("internal_wait_time", pendingWait / 60000);
                        pendingWait = 0;
                    }
                    // A leg with no mode reads as an empty string, so it is handled like a transit
                    // leg and gets stop linking.
                    String legMode = legList.getJSONObject(legIndex).optString("mode");
                    if (!legMode.equals("WAIT"))
                    {
                        // WALK legs skip stop linking and are kept unchanged.
                        if (!legMode.equals("WALK"))
                        {
                            // intermediate_stops_plus is used over intermediate_stops when both
                            // exist; in either case the linked list later replaces
                            // intermediate_stops_plus.
                            JSONArray stops = legObj.optJSONArray("intermediate_stops");
                            JSONArray stopsPlus = legObj.optJSONArray("intermediate_stops_plus");
                            if (stopsPlus != null)
                            {
                                stops = stopsPlus;
                            }
                            JSONArray linkedStops = new JSONArray();
                            if (stops != null)
                            {
                                log("c", "intermediate stop processing start [" + stops + "]");
                                for (int stopIndex = 0; stopIndex < stops.length(); stopIndex++)
                                {
                                    JSONObject stop = stops.optJSONObject(stopIndex);
                                    String code;
                                    // code is null only for an entry that is not an object; an
                                    // object without a code gives an empty string and is still
                                    // linked.
                                    if (stop != null)
                                    {
                                        code = stop.optString("code");
                                    }
                                    else
                                    {
                                        code = null;
                                    }
                                    if (code != null)
                                    {
                                        String prevCode;
                                        // The first stop is linked from the leg's start, and each
                                        // later stop from the stop before it.
                                        if (stopIndex == 0)
                                        {
                                            JSONObject legStart = legObj.optJSONObject("start");
                                            if (legStart != null)
                                            {
                                                prevCode = legStart.optString("code");
                                            }
                                            else
                                            {
                                                prevCode = null;
                                            }
                                        }
                                        else
                                        {
                                            JSONObject prevStop = stops.optJSONObject(stopIndex - 1);
                                            if (prevStop != null)
                                            {
                                                prevCode = prevStop.optString("code");
                                            }
                                            else
                                            {
                                                prevCode = null;
                                            }
                                        }
                                        log("c", "intermediate stop current[" + code + "] prev[" + prevCode + "]");
                                        if (prevCode != null)
                                        {
                                            // addLinks runs before this stop is appended, so
                                            // anything it adds to linkedStops comes before the
                                            // stop. When prevCode is null, the stop itself is left
                                            // out.
                                            StopLinker.addLinks(mapData, linkedStops, code, prevCode);
                                            linkedStops.put(stop);
                                        }
                                        // After the last stop, one more link is made to the leg's
                                        // end, with the same current-then-previous argument order.
                                        if (stopIndex == stops.length() - 1)
                                        {
                                            JSONObject legEnd = legObj.optJSONObject("end");
                                            String endCode;
                                            if (legEnd != null)
                                            {
                                                endCode = legEnd.optString("code");
                                            }
                                            else
                                            {
                                                endCode = null;
                                            }
                                            if (endCode != null)
                                            {
                                                log("c", "intermediate stop final link to end[" + endCode + "] current[" + code + "]");
                                                StopLinker.addLinks(mapData, linkedStops, endCode, code);
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // With no stop array, the leg still tries a direct start-to-end
                                // link; startCode may be null here, but nothing is linked unless
                                // endCode exists.
                                JSONObject legStart = legObj.optJSONObject("start");
                                String startCode;
                                if (legStart != null)
                                {
                                    startCode = legStart.optString("code");
                                }
                                else
                                {
                                    startCode = null;
                                }
                                JSONObject legEnd = legObj.optJSONObject("end");
                                String endCode;
                                if (legEnd != null)
                                {
                                    endCode = legEnd.optString("code");
                                }
                                else
                                {
                                    endCode = null;
                                }
                                if (endCode != null)
                                {
                                    log("c", "intermediate stop no intermediates but try to find a link between end[" + endCode + "] start[" + startCode + "]");
                                    StopLinker.addLinks(mapData, linkedStops, endCode, startCode);
                                }
                            }
                            // The linked list replaces intermediate_stops_plus even when it is
                            // empty.
                            legObj.put("intermediate_stops_plus", linkedStops);
                            log("c", "intermediate stop processing complete");
                        }
                        // WALK and transit legs are kept in order; WAIT legs are dropped and only
                        // their time is carried on.
                        processedLegs.put(legObj);
                    }
                    else
                    {
                        log("c", "skipping a wait leg");
                        pendingWait = legObj.optInt("duration");
                    }
                }
                newJourney.put("leg_list", processedLegs);

                // Each result wraps the rebuilt journey with the endpoint cluster ids, any POI
                // ids, and online set to true.
                JSONObject journey = new JSONObject();
                journey.put("journey", newJourney);
                journey.put("fromcluster", startCluster.clusterId);
                journey.put("tocluster", endCluster.clusterId);

                PoiItem startPoi = startCluster.poi;
                if (startPoi != null)
                    journey.put("from_poi_id", startPoi.getId());

                PoiItem endPoi = endCluster.poi;
                if (endPoi != null)
                    journey.put("to_poi_id", endPoi.getId());

                journey.put("online", true);

                log("c", "online result = " + journey);

                routeResults.add(
                    new RouteResult(journey)
                );
            }
            log("d", "online routing success with [" + routeResults.size() + "] results");

            RouteViewModel routeViewModel = (RouteViewModel) loader.session.viewModel;
            // The full list is posted once, after every journey is built, and replaces the
            // previous value.
            routeViewModel.getRecentRoutes().postValue(routeResults);
        }
    }
}
