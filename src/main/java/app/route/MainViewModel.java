/*
 * Holds the main screen's UI state as LiveData holders that callers observe and set: bar, keyboard
 * and sheet heights, sheet state, counters, flags, the location state, the map action and chosen
 * stations. Each getter creates its holder on the first call, usually with a starting value such
 * as 0, false, 5, 0.4 or "map". Later calls return that same holder, so every caller shares one
 * instance per view model. A few paths start outside work: addRecentSearch and the first
 * getRecentSearches call queue tasks on BackgroundExecutor, and getAdReady registers with
 * AdManager so that onAdsReady can post true.
 */
package app.route;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvovio.isubway.advertising.AdLoadListener;
import com.melvovio.isubway.advertising.AdManager;

import subscription.Logger;

import app.citymap.BackgroundExecutor;

import routing.MapData;

import tasks.BoundsFitTask;

import java.util.ArrayList;

import org.json.JSONObject;

public final class MainViewModel extends ViewModel implements AdLoadListener {


    /**
     * Set once in the constructor with this view model. It is the only field filled at
     * construction; every holder below starts null.
     */
    public final TapGuard tapGuard;
    /**
     * Starting value for most integer holders, so they hold 0 rather than no value before anything
     * is set.
     */
    public static final int ZERO = 0;

    /**
     * The holders are public and stay null until their getter runs, so reading a field directly
     * can give null. The getters create the holder when it is needed.
     */
    public MutableLiveData<String> mapTab;
    public MutableLiveData<JSONObject> jsonPayload;
    public MutableLiveData<Float> floatValue;
    public MutableLiveData<Float> mapAlpha;
    public MutableLiveData<Integer> count;
    public MutableLiveData<Integer> countC;
    public MutableLiveData<Integer> countE;
    public MutableLiveData<Boolean> mapDebug;
    public MutableLiveData<Float> sheetSlideOffset;
    public MutableLiveData<Integer> countG;
    public MutableLiveData<Boolean> darkMode;
    public MutableLiveData<Integer> countH;
    public MutableLiveData<Integer> countI;
    public MutableLiveData<Integer> countJ;
    public MutableLiveData<Integer> searchHeaderMargin;
    public MutableLiveData<Integer> sheetState;
    public MutableLiveData<Integer> maxResults;
    public MutableLiveData<Integer> countN;
    public MutableLiveData spareH;
    public MutableLiveData<Integer> countK;
    public MutableLiveData<Integer> keyboardHeight;
    public MutableLiveData<Integer> countA;
    public MutableLiveData<Integer> countJ2;
    public MutableLiveData<Integer> bottomBarHeight;
    public MutableLiveData<Integer> cardPeekHeight;
    public MutableLiveData<Integer> tabIndex;
    public MutableLiveData spareK;

    public MutableLiveData<Float> halfExpandedRatio;

    public MutableLiveData pendingRoute;

    public MutableLiveData<MapAction> mapAction;
    public MutableLiveData spareW;
    public MutableLiveData spareX;
    public MutableLiveData<Integer> countR;
    public MutableLiveData<Boolean> flagO;

    public MutableLiveData stationList;
    public MutableLiveData routeList;
    /**
     * LocationSettingsListener writes FAILED here when the settings check, location usability or
     * permission stops a lookup.
     */
    public MutableLiveData<LocationState> locationState;
    public MutableLiveData<Integer> sheetMaxHeight;

    public MutableLiveData lastGeoMapStation;
    // the station located for the From end
    public MutableLiveData locatedStation;
    public MutableLiveData spareD;
    // loading flag
    public MutableLiveData<Boolean> loadingFlag;
    public MutableLiveData spareI;
    // recent searches
    public MutableLiveData recentSearches;

    public MutableLiveData<Boolean> readyFlag;

    public MutableLiveData<Boolean> adReady;

    public MutableLiveData<Integer> previousStep;
    public MutableLiveData<Integer> currentStep;
    public MutableLiveData<Integer> peekHeight;
    public MutableLiveData<Integer> stepCount;
    public MutableLiveData<Boolean> updateInProgress;
    public MutableLiveData<Integer> statusBarHeight;
    public MutableLiveData<Integer> navigationBarHeight;
    /**
     * Created with no value, so observers get nothing until a value is set, and each later set is
     * delivered as a new event.
     */
    public MutableLiveData<Object> mapUpdateInstalled;

    public MainViewModel() {
        tapGuard = new TapGuard(this);
    }

    /** @return the maxResults */
    public final MutableLiveData getMaxResults() {
        if (this.maxResults == null) {
            // Starts at 5, the same as searchHeaderMargin and sheetState.
            this.maxResults = new MutableLiveData<>(5);
        }
        return maxResults;
    }

    public final MutableLiveData getPendingRoute() {

        if (this.pendingRoute == null) {
            this.pendingRoute = new MutableLiveData<>();
        }
        return pendingRoute;
    }

    public final MutableLiveData getMapAlpha() {
        if (this.mapAlpha == null) {
            this.mapAlpha = new MutableLiveData<>();
            // LiveData's setValue must run on the main thread, so the first call to this getter
            // has to come from it. The constructor form used by most other getters has no such
            // limit.
            this.mapAlpha.setValue(0.4f);
        }
        // The 0.4 start matches halfExpandedRatio's initial value.
        return mapAlpha;
    }

    /** @return the count */
    public final MutableLiveData getCount() {
        if (this.count == null) {
            this.count = new MutableLiveData<>(ZERO);
        }
        return count;
    }

    /** @return the float Value */
    public final MutableLiveData getFloatValue() {
        if (this.floatValue == null) {
            this.floatValue = new MutableLiveData<>(0f);
        }
        return floatValue;
    }
    /** @return the search header's top margin */
    public final MutableLiveData getSearchHeaderMargin() {
        if (this.searchHeaderMargin == null) {
            // Built with the raw constructor, so the holder is untyped even though it starts with
            // the Integer 5.
            this.searchHeaderMargin = new MutableLiveData(5);
        }
        return searchHeaderMargin;
    }

    public final MutableLiveData getCountE() {
        if (this.countE == null) {
            this.countE = new MutableLiveData<>(ZERO);
        }
        return countE;
    }

    public final MutableLiveData getCountH() {
        if (this.countH == null) {
            this.countH = new MutableLiveData<>();
            // Like getMapAlpha, this uses setValue, so the first call must be on the main thread.
            this.countH.setValue(ZERO);
        }
        return countH;
    }

    public final MutableLiveData getCountA() {
        if (this.countA == null) {
            this.countA = new MutableLiveData<>(ZERO);
        }
        return countA;
    }

    public final MutableLiveData getCountI() {
        if (this.countI == null) {
            this.countI = new MutableLiveData<>(0);
        }
        return countI;
    }

    public final MutableLiveData getCountJ() {
        if (this.countJ == null) {
            this.countJ = new MutableLiveData<>(0);
        }
        return countJ;
    }

    final public MutableLiveData getReadyFlag() {
        if (this.readyFlag == null) {
            this.readyFlag = new MutableLiveData<>(false);
        }
        return readyFlag;
    }

    public final MutableLiveData getRouteList() {

        if (this.routeList == null) {

            // No starting value: observers of the route list see nothing until a list is set.
            this.routeList = new MutableLiveData();
        }
        return routeList;
    }


    public final MutableLiveData getLoadingFlag() {

        if (this.loadingFlag == null) {
            this.loadingFlag = new MutableLiveData<>(false);
        }
        return loadingFlag;
    }



    /**
     * get the location state
     */
    public final MutableLiveData getLocationState() {
        if (this.locationState == null ) {
            // It stays UNKNOWN until a caller, such as LocationSettingsListener on failure, sets
            // another state.
            this.locationState = new MutableLiveData<>(LocationState.UNKNOWN);
        }
        return locationState;
    }


    public final void addRecentSearch (Context context, MapData mapData, String id, String type)
    {
        // Returns at once; the task runs later on the shared executor with this view model, the
        // context, the map data, the id and the type.
        BackgroundExecutor.getInstance().runInBackground(new RecentSearchTask(this, context, mapData, id, type, 4));

    }

    /**
     * return the map tab to index into, "map" by default
     */
    public final MutableLiveData getMapTab() {
        if (this.mapTab == null) {
            this.mapTab = new MutableLiveData<>("map");
        }
        return mapTab;
    }

    /**
     * access the JSON data packet
     */
    public final MutableLiveData getJsonPayload() {
        if (this.jsonPayload == null) {
            // An empty JSONObject means readers get a non-null object before any payload arrives.
            this.jsonPayload = new MutableLiveData<>(new JSONObject());
        }
        return jsonPayload;
    }


    public final MutableLiveData getCountJ2() {
        if (this.countJ2 == null) {
            this.countJ2 = new MutableLiveData<>(ZERO);
        }
        return countJ2;
    }

    public final MutableLiveData getCountK() {
        if (this.countK == null) {
            this.countK = new MutableLiveData<>(ZERO);
        }
        return countK;
    }

    public final MutableLiveData getCountC() {
        if (this.countC == null) {
            this.countC = new MutableLiveData<>(ZERO);
        }
        return countC;
    }

    /** @return the advertising ready flag */
    public final MutableLiveData getAdReady() {
        if (this.adReady == null ) {
            // The holder starts false. It becomes true at once if AdManager has already finished
            // setup, or later through onAdsReady.
            this.adReady = new MutableLiveData<>(false);
            if (AdManager.setupDone) {
                // This setValue runs only on the first call and only when setup is done, so that
                // first call must be on the main thread.
                this.adReady.setValue(true);
            } else {
                Logger.debug(TAG,"listenForReady");
                // adLoadListener is a single static field, so this assignment replaces any
                // listener stored there before, and the last view model to register is the one
                // kept.
                AdManager.adLoadListener = this;
            }
        }
        return adReady;
    }

    public final MutableLiveData getSheetMaxHeight() {
        if (this.sheetMaxHeight == null) {
            this.sheetMaxHeight = new MutableLiveData<>(ZERO);
        }
        return sheetMaxHeight;
    }

    /** @return the soft keyboard's height */
    public final MutableLiveData getKeyboardHeight() {
        if (this.keyboardHeight == null) {
            this.keyboardHeight = new MutableLiveData<>(ZERO);
        }
        return keyboardHeight;
    }

    /** @return the station last centred on the geographic map */
    public final MutableLiveData getLastGeoMapStation() {
        if (this.lastGeoMapStation == null) {
            this.lastGeoMapStation = new MutableLiveData<>();
        }
        return lastGeoMapStation;
    }

    /** @return the station located for the From end */
    public final MutableLiveData getLocatedStation() {
        if (this.locatedStation == null) {
            this.locatedStation = new MutableLiveData<>();
        }
        return locatedStation;
    }

    /* return the map action */
    public final MutableLiveData getMapAction() {

        if (this.mapAction == null) {
            // Starts as UNDEFINED. RouteViewModel.clearEndpoint sets ACTION_CLEAR here before it
            // changes the route selection.
            this.mapAction = new MutableLiveData<>(MapAction.UNDEFINED);
        }
        return mapAction;
    }

    final public MutableLiveData getFlagO() {
        if (this.flagO == null) {
            this.flagO = new MutableLiveData<>(false);
        }
        return flagO;
    }

    public final MutableLiveData getTabIndex() {
        if (this.tabIndex == null) {
            this.tabIndex = new MutableLiveData<>();
            // setValue again, so the first call must come from the main thread.
            this.tabIndex.setValue(ZERO);
        }
        return tabIndex;
    }

    public final MutableLiveData getBottomBarHeight() {

        if (this.bottomBarHeight == null) {
            this.bottomBarHeight = new MutableLiveData<>(ZERO);
        }
        return bottomBarHeight;
    }

    public final MutableLiveData getStationList() {
        if (this.stationList == null) {
            // No starting value, unlike the recent searches list, so observers receive nothing
            // until a station list is set.
            this.stationList = new MutableLiveData<>();
        }
        return stationList;
    }


    public final MutableLiveData getMapDebug() {
        if (this.mapDebug == null) {
            this.mapDebug = new MutableLiveData<>(false);
        }
        return mapDebug;
    }

    public final MutableLiveData getCountN() {
        if (this.countN == null) {
            this.countN = new MutableLiveData<>(0);
        }
        return countN;
    }

    public final MutableLiveData getRecentSearches(Context context) {

        // The first call starts a background load of the recent searches. Later calls return the
        // same holder without reloading, even when given another context.
        if (this.recentSearches == null) {
            // The empty ArrayList gives observers a non-null list before the background task has
            // run.
            this.recentSearches = new MutableLiveData<>(new ArrayList());
            BackgroundExecutor.getInstance().runInBackground(new BoundsFitTask(12, this, context));
        }
        return recentSearches;
    }

    /**
     * the sheet's half-expanded ratio
     */
    public final MutableLiveData getHalfExpandedRatio() {
        if (this.halfExpandedRatio == null) {
            this.halfExpandedRatio = new MutableLiveData<>(0.4F);
        }
        return halfExpandedRatio;
    }

    public final MutableLiveData getCardPeekHeight() {
        if (this.cardPeekHeight == null) {
            this.cardPeekHeight = new MutableLiveData<>(ZERO);
        }
        return cardPeekHeight;
    }

    public final MutableLiveData getSheetSlideOffset() {
        if (this.sheetSlideOffset == null) {
            sheetSlideOffset = new MutableLiveData<>(0f);
        }
        return sheetSlideOffset;
    }

    public final MutableLiveData getSheetState() {
        if (this.sheetState == null) {
            // Starts at 5, like maxResults and searchHeaderMargin.
            this.sheetState = new MutableLiveData(5);
        }
        return sheetState;
    }

    public final MutableLiveData getCountG() {
        if (this.countG == null) {
            this.countG = new MutableLiveData<>(ZERO);
        }
        return countG;
    }

    public final MutableLiveData getDarkMode() {
        if (this.darkMode == null) {
            this.darkMode = new MutableLiveData<>(false);
        }
        return darkMode;
    }


    /* access count R */
    public final MutableLiveData getCountR() {
        if (this.countR == null) {
            // Raw constructor, so the holder is untyped although its value starts as the Integer
            // 0.
            this.countR = new MutableLiveData(ZERO);
        }
        return countR;
    }

    /**
     * Log tag used by getAdReady.
     */
    public static final String TAG = "e";

    /** The step-by-step page shown before the current one. */
    public final MutableLiveData<Integer> getPreviousStep() {
        if (this.previousStep == null) {
            // Both the previous and current step start at 0, so they are equal until the current
            // step first changes.
            this.previousStep = new MutableLiveData<>(ZERO);
        }
        return previousStep;
    }

    public final MutableLiveData<Integer> getCurrentStep() {
        if (this.currentStep == null) {
            this.currentStep = new MutableLiveData<>(ZERO);
        }
        return currentStep;
    }

    /** The journey sheet's collapsed height in pixels. */
    public final MutableLiveData<Integer> getPeekHeight() {
        if (this.peekHeight == null) {
            this.peekHeight = new MutableLiveData<>(ZERO);
        }
        return peekHeight;
    }

    /** Whether a map data update is being fetched or installed. */
    public final MutableLiveData<Boolean> getUpdateInProgress() {
        if (this.updateInProgress == null) {
            this.updateInProgress = new MutableLiveData<>(false);
        }
        return updateInProgress;
    }

    public final MutableLiveData<Integer> getStatusBarHeight() {
        if (this.statusBarHeight == null) {
            this.statusBarHeight = new MutableLiveData<>(ZERO);
        }
        return statusBarHeight;
    }

    public final MutableLiveData<Integer> getNavigationBarHeight() {
        if (this.navigationBarHeight == null) {
            this.navigationBarHeight = new MutableLiveData<>(ZERO);
        }
        return navigationBarHeight;
    }

    /** Fires when a newer map bundle has been installed. */
    public final MutableLiveData<Object> getMapUpdateInstalled() {
        if (this.mapUpdateInstalled == null) {
            // No starting value, so a value set here reaches observers as an event and is not a
            // default.
            this.mapUpdateInstalled = new MutableLiveData<>();
        }
        return mapUpdateInstalled;
    }

    @Override
    public final void onAdsReady() {
        // postValue may be called from any thread and delivers on the main thread later; several
        // posts made before delivery collapse into one. Going through getAdReady creates the
        // holder if nothing has asked for it yet.
        getAdReady().postValue(true);
    }
}
