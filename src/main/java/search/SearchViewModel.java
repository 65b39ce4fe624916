/*
 * Keeps the state of the station and place search. initialise stores the route view model, and
 * filter then matches the text against the map's clusters and the place store's "pois" array. It
 * publishes the matches and an empty-result flag through two LiveData values. filter reads the
 * route view model, so initialise must run first.
 */
package search;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Locale;

import app.route.MainViewModel;
import app.route.RouteViewModel;
import kotlin.Lazy;
import kotlin.LazyKt;
import poi.PoiItem;
import results.SearchResult;
import routing.Cluster;
import routing.MapData;

/**
 * Searches the stations and places of the installed map by name.
 */
public final class SearchViewModel extends ViewModel {
    /**
     * Created on first access and starting as an empty list, so observers see an empty result
     * before any search runs.
     */
    public final Lazy<MutableLiveData<ArrayList>> searchResults = LazyKt.lazy(() -> new MutableLiveData<>(new ArrayList()));
    /** True while the search text matches nothing. */
    public MutableLiveData<Boolean> state;
    public RouteViewModel routeViewModel;

    public final MutableLiveData<Boolean> getState() {
        if (state == null) {
            state = new MutableLiveData<>(false);
        }
        return state;
    }

    public final void initialise(Context context, RouteViewModel routeViewModel, MainViewModel mainViewModel) {
        this.routeViewModel = routeViewModel;
    }

    /** Stations, then places, whose names contain the text, ignoring case; none for empty text. */
    public final void filter(String text) {
        ArrayList<SearchResult> results = new ArrayList<>();
        // Trimming and lower-casing here and on the names below make "  Park " match a station
        // shown as "Central Park". Using the root locale keeps the case folding the same on every
        // device language.
        String query = text.trim().toLowerCase(Locale.ROOT);
        MapData mapData = (MapData) routeViewModel.getMapData().getValue();
        // With no map loaded, even non-empty text gives no results, and the flag below is then
        // true.
        if (query.length() > 0 && mapData != null) {
            for (Cluster cluster : mapData.clusters) {
                // Null slots and hidden clusters are skipped. The name comes from getName, so a
                // map label is matched in place of the translated id.
                if (cluster != null && !cluster.hidden && cluster.getName().toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(new SearchResult(cluster));
                }
            }
            JSONArray pois = routeViewModel.getPoiStore().data == null ? null : routeViewModel.getPoiStore().data.optJSONArray("pois");
            for (int i = 0; pois != null && i < pois.length(); i++) {
                PoiItem poi = new PoiItem(pois.optJSONObject(i));
                if (poi.getName().toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(new SearchResult(poi));
                }
            }
        }
        searchResults.getValue().setValue(results);
        // True only when there was text and nothing matched; empty text gives an empty list and
        // false.
        getState().setValue(query.length() > 0 && results.isEmpty());
    }
}
