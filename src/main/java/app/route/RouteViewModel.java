/*
 * Holds the state of the route being planned: the From/To selection, which end is being edited,
 * map data, station data, POIs, translations and results. loadNetworkData queues three loading
 * tasks on separate single-thread executors. loadClusterGroups, loadPois and loadTranslations
 * parse JSON strings into the shared ClusterStore, the PoiStore and the StationNameResolver.
 * calculateRoute checks that both ends are set and then queues a ReloadTask. getRoute runs
 * NetworkRouter over the current MapData and passes the path to RouteBuilder. Each edit of the
 * selection builds a new RouteSelection and sets it, so observers receive a change.
 */
package app.route;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ad.bridge.PoiStore;

import app.map.ClusterStore;

import app.citymap.ClusterListener;
import app.citymap.PoiListener;
import app.citymap.RouteDataListener;
import app.citymap.RouteStateListener;
import app.citymap.ViewStateListener;

import app.shortcuts.ReloadTask;

import com.google.firebase.perf.metrics.Trace;

import model.JourneyLeg;

import planner.RouteBuilder;

import tracing.TraceHelper;

import subscription.Logger;

import model.RouteEndpoint;
import model.RouteResult;
import model.ServiceCluster;
import stations.StationNameResolver;
import model.TransitData;

import app.citymap.BackgroundExecutor;

import routing.MapData;
import routing.NetworkRouter;

import tasks.BoundsFitTask;

import config.AppConfig;

import poi.PoiLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data held against the route being viewed
 */
public final class RouteViewModel extends ViewModel
    implements RouteDataListener, ClusterListener, RouteStateListener, ViewStateListener, PoiListener {

    /**
     * Shared marker store. It is taken from ClusterStore.instance the first time cluster groups
     * load.
     */
    public ClusterStore clusterStore;

    public static final int DEFAULT_VALUE = 0;
    public MutableLiveData routeStatus;
    public MutableLiveData<RouteSelection> selection;

    public RouteEndpoint startStation;
    public MutableLiveData recentRoutes;
    public MutableLiveData routeResult;
    public MutableLiveData<Endpoint> endpointType;

    public boolean routingEnabled = false;
    public MutableLiveData<MapData> mapData;
    public MutableLiveData<Boolean> poiLoaded;

    /**
     * Null until getLanguageCode replaces it with an empty string.
     */
    public String language;
    public StationNameResolver translations;

    /**
     * Filled from TransitData.getDefault() the first time getStationData runs, unless it was
     * assigned before that.
     */
    public TransitData stationData;
    public PoiStore poiStore;

    public JourneyLeg selectedLeg;

    public MutableLiveData endpointSelection;


    public final void calculateRoute() {
        Trace routeTrace = TraceHelper.startTrace("calculateOfflineRoute");
        Logger.debug(TAG, "calculateOfflineRoute");
        // Both names are the selection's clusterIds. If either end is unset, nothing is queued and
        // the trace is still stopped before returning.
        if (getSelection().getValue().getFromName() == null || getSelection().getValue().getToName() == null) {
            Logger.debug(TAG, "calculateOfflineRoute cannot calculate a route when there is not a to and from station");
            routeTrace.stop();
            return;
        }

        Logger.info(TAG, "calculateOfflineRoute");

        // The route work runs later on BackgroundExecutor, so the trace stopped below measures
        // only the check and the queueing, not the route itself.
        BackgroundExecutor.getInstance().runInBackground(new ReloadTask(this,2));
        routeTrace.stop();
    }


    /**
     * reset the route selection and set the endpoint being edited to the destination
     */
    public final void resetSelection() {
        // A new RouteSelection has both ends null, and editing then moves to the TO end.
        getSelection().setValue(new RouteSelection());
        this.getEndpointSelection().setValue(Endpoint.TO);
    }

    /**
     * clear the end point and update the correct part of the route selection
     */
    public final void clearEndpoint(MainViewModel mainViewModel, Endpoint pos) {
        // LiveData setValue delivers to active observers at once, so map-action observers run
        // while the selection still holds both ends.
        mainViewModel.getMapAction().setValue(MapAction.ACTION_CLEAR);

        // A new object is built and set, not the current one changed, so observers see a new
        // value. Example: start A and finish B with pos FROM gives start null and finish B.
        RouteSelection value = new RouteSelection();
        value.start = getSelection().getValue().start;
        value.finish = getSelection().getValue().finish;

        // Any pos other than TO, including null, clears the start.
        if (pos == Endpoint.TO) {
            value.finish = null;
        } else {
            value.start = null;
        }
        // reset the route selection
        getSelection().setValue(value);
    }

    public final MutableLiveData getRecentRoutes() {

        if (recentRoutes == null) {
            recentRoutes = new MutableLiveData<>(new ArrayList());
        }
        return recentRoutes;
    }


    public final MutableLiveData<RouteSelection> getSelection() {

        if (selection == null) {
            // The selection starts as an empty RouteSelection, so getValue is non-null unless a
            // caller sets null. calculateRoute, clearEndpoint, copySelection and swapEndpoints
            // rely on that.
            selection = new MutableLiveData<>(new RouteSelection());
        }

        return selection;
    }


    /**
     * return the user friendly name of the from station
     * @return a string representation for the from
     */
    public final String getFromStationName() {
        // The result is the start's clusterId. Example: start with clusterId "X" gives "X"; no
        // selection, or no start, gives null.
        if (getSelection().getValue() == null) {
            return null;
        }
        else if (getSelection().getValue().start == null) {
            return null;
        }
        else {
            return getSelection().getValue().getFromName();
        }

    }

    /**
     * return the user friendly name of the to station
     * @return a string representation for the to
     */
    public final String getToStationName() {
        if (getSelection().getValue() == null) {
            return null;
        }
        else if (getSelection().getValue().finish == null) {
            return null;
        }
        else {
            return getSelection().getValue().getToName();
        }

    }

    /**
     * return a new selection object with the from + to stations of the current value
     */
    public final RouteSelection copySelection() {

        // Only the references are copied, so the returned selection shares its RouteEndpoint
        // objects with the current value.
        RouteSelection result = new RouteSelection();
        result.start = getSelection().getValue().start;
        result.finish = getSelection().getValue().finish;
        return result;
    }



    public final TransitData getStationData() {
        if (stationData == null) {
            stationData = TransitData.getDefault();
        }
        return stationData;
    }


    public final MutableLiveData getMapData() {
        if (this.mapData == null) {
            this.mapData = new MutableLiveData<>();
        }
        return this.mapData;
    }

    public final String getLanguageCode() {
        // never returns null
        if (this.language == null) {
            this.language = "";
        }
        return this.language;
    }

    /**
     * get POI data
     */
    public final PoiStore getPoiStore() {
        if (this.poiStore == null) {
            // Created on first use and kept, so loadPois fills the same instance that later
            // readers receive.
            this.poiStore = new PoiStore(16);
        }

        return this.poiStore;
    }

    /**
     * calculate a new route
     * @param startPoint start point
     * @param endPoint end point
     * @return the route data to display
     */
    public final RouteResult getRoute(RouteEndpoint startPoint, RouteEndpoint endPoint) {
        Logger.info(TAG,"getRoute called");
        try {
            // This is the current value of the mapData holder, which is null until map data has
            // been set.
            MapData mapData = (MapData) getMapData().getValue();
            NetworkRouter router = new NetworkRouter(mapData);
            String startName = startPoint.clusterId;
            String endName = endPoint.clusterId;

            // The router works on the two clusterIds, and RouteBuilder combines its path with the
            // full endpoint objects.
            return RouteBuilder.build(startPoint, endPoint, router.getRoute(startName, endName));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public final MutableLiveData getRouteStatus() {
        if (this.routeStatus == null) {
            this.routeStatus = new MutableLiveData();
        }
        return this.routeStatus;
    }

    public final MutableLiveData<Endpoint> getEndpointSelection() {

        if (this.endpointType == null) {
            // No starting value: the edited end is null until set, and swapEndpoints treats null
            // as "not FROM".
            this.endpointType = new MutableLiveData();
        }
        return this.endpointType;
    }



     /**
     * load the network data
     *
     * @param context
     */
    public final void loadNetworkData(Context context) {
        // start the threads for loading 3 sets of data

        AppConfig.getInstance();
        // AppConfig.getInstance() is called before each block; its result is not used.
        Logger.debug(TAG, "loadNetwork " + AppConfig.getNetworkName(context));

        AppConfig.getInstance();
        if (AppConfig.networkInstance == null) {
            AppConfig.networkInstance = new AppConfig();
        }
        // Each load gets its own single-thread executor, so the three tasks run in parallel and
        // can finish in any order.
        ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
        networkExecutor.execute(new BoundsFitTask(24, context, this));
        // shutdown lets the submitted task finish and then ends the thread. It does not wait, so
        // this method returns before any load completes.
        networkExecutor.shutdown();

        AppConfig.getInstance();
        if (AppConfig.clusterInstance == null) {
            AppConfig.clusterInstance = new AppConfig();
        }
        ExecutorService clusterExecutor = Executors.newSingleThreadExecutor();
        clusterExecutor.execute(new BoundsFitTask(18, context, this));
        clusterExecutor.shutdown();

        AppConfig.getInstance();
        // The POI task is built with this view model and the context, then handed to the
        // BoundsFitTask that the executor runs.
        PoiLoadTask poiLoadTask = new PoiLoadTask(this, context);
        if (AppConfig.poiInstance == null) {
            AppConfig.poiInstance = new AppConfig();
        }
        ExecutorService poiExecutor = Executors.newSingleThreadExecutor();
        poiExecutor.execute(new BoundsFitTask(20, context, poiLoadTask));
        poiExecutor.shutdown();
    }


    /**
     * handle loading all the cluster groups
     */
    public final void loadClusterGroups(String clusterData)
    {
        // This local TAG hides the class's TAG for the logs in this method.
        String TAG = "o0";
        // ClusterStore.instance is created once and then reused by every view model that loads
        // clusters.
        if (clusterStore == null) {
            if (ClusterStore.instance == null) {
                ClusterStore.instance = new ClusterStore(0);
            }
            // After this step clusterStore refers to the shared instance, even when clusterData is
            // null.
            clusterStore = ClusterStore.instance;
        }

        // load each of the cluster groups
        if (clusterData == null) {
          // Returning before the cache reset keeps the previous cache when the input is null.
          return;
        }
        Logger.debug(TAG, "Cluster Group data " + clusterData);


        // for each key read its list of cluster groups
        JSONObject jsonData;
        // The cache is replaced before parsing. Malformed JSON therefore leaves an empty map, or
        // only the keys read before the error.
        clusterStore.cache = new HashMap<>();

        try {

            jsonData = new JSONObject(clusterData);
            // Only the "clusters" object is read; if it is missing, the new cache stays empty.
            jsonData = jsonData.optJSONObject("clusters");

            if (jsonData != null) {

                Iterator<String> iterator = jsonData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object item = jsonData.opt(key);
                    // Keys whose value is not an array are skipped.
                    if (item instanceof JSONArray) {
                        ArrayList<ServiceCluster> serviceClusters = new ArrayList<>();
                        JSONArray array = (JSONArray) jsonData.opt(key);
                        for(int i = 0; i< array.length(); i++) {
                            // optString returns "" for a missing code or mode, and optJSONArray
                            // returns null for missing services.
                            String code = array.optJSONObject(i).optString("code");
                            JSONArray services = array.optJSONObject(i).optJSONArray("services");
                            String mode = array.optJSONObject(i).optString("mode");
                            ServiceCluster serviceCluster = new ServiceCluster();
                            serviceCluster.code = code;
                            serviceCluster.mode = mode;
                            serviceCluster.services = services;
                            serviceClusters.add(serviceCluster);
                        }
                        // Example: {"clusters":{"A":[{"code":"X","mode":"m"}]}} maps "A" to a
                        // one-item list with code "X", mode "m" and null services.
                        clusterStore.cache.put(key, serviceClusters);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void loadPois(String poiData) {

      String TAG = "d";
      Logger.debug(TAG, "poi data loaded [" + poiData + "]");
      PoiStore poiStore = this.getPoiStore();
      // Null data leaves poiStore.data as it was.
      if (poiData != null) {
        try {
          JSONObject json = new JSONObject(poiData);
          // The data is replaced only when the JSON has a "pois" key; other JSON keeps the
          // previous data.
          if (json.has("pois")) {
            Logger.debug((String) poiStore.tag, "poi data set");
            poiStore.data = json;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // poiLoaded has no getter and is created here if needed. It is posted true even when the
      // data was null or unreadable, so it marks the end of the attempt, not success.
      if (this.poiLoaded == null) {
        this.poiLoaded = new MutableLiveData<>(false);
      }
      this.poiLoaded.postValue(true);
    }


    /**
     * load translation data
     *
     * @param translationData
     */
    public final void loadTranslations(String translationData) {

        if (this.translations == null) {
            // The StationNameResolver instance is fetched once and then kept in this view model.
            this.translations = StationNameResolver.getInstance();
        }

        Logger.debug("j", "translation start loading into memory ");
        if (translationData != null) {
            try {
                JSONObject json = new JSONObject(translationData);
                // getString throws when "secondary" is missing, which is caught below, so nothing
                // is stored.
                String secondary = json.getString("secondary");
                Logger.debug("j", "secondary = " + secondary);
                // The 3 and 2 letter cases only change which locale form is logged; a code of any
                // length is stored.
                if (secondary != null && secondary.length() == 3) {
                    Logger.debug("j", "3 digit secondary code is " + secondary);
                    Logger.debug("j", "current locale is " + Locale.getDefault().getISO3Language());
                } else if (secondary != null && secondary.length() == 2) {
                    Logger.debug("j", "2 digit secondary code is " + secondary);
                    Logger.debug("j", "current locale is " + Locale.getDefault().getLanguage());
                }
                translations.secondaryCode = secondary;
                if (json.has("translations")) {
                    Logger.debug("j", "reading translations");
                    JSONObject translationJson = json.getJSONObject("translations");
                    // A new map is assigned before the loop, so an error partway through leaves
                    // only the keys read so far.
                    translations.translationMap = new HashMap<>();
                    Iterator<String> keys = translationJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        translations.translationMap.put(key, translationJson.getString(key));
                    }
                } else {
                    // In this case translationMap keeps whatever it held before.
                    Logger.debug("j", "no translations provided");
                }
            } catch (Exception e) {
                Logger.error("j", "exception reading translations");
                e.printStackTrace();
            }
        }
        Logger.debug("j", "translation loaded into memory");
    }


    public final void swapEndpoints() {
        RouteSelection value = getSelection().getValue();
        // With an end missing, only the edited end flips. Example: start set, finish null and
        // editing FROM gives TO; with no edited end set, it becomes FROM.
        if (value.start == null || value.finish == null) {
            if (getEndpointSelection().getValue() == Endpoint.FROM) {
                getEndpointSelection().setValue(Endpoint.TO);
            } else {
                getEndpointSelection().setValue(Endpoint.FROM);
            }
        } else {
            // With both ends set, they swap in a new selection, and the edited end is left
            // unchanged.
            RouteSelection result = new RouteSelection();
            result.finish = getSelection().getValue().start;
            result.start = getSelection().getValue().finish;
            // set the values
            this.getSelection().setValue(result);
        }
    }

    /**
     * Log tag used by calculateRoute and getRoute.
     */
    public static final String TAG = "d";
}
