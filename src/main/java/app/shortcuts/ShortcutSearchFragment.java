/*
 * A full-screen search where the user picks a place for the Home shortcut, the Work shortcut or a
 * custom shortcut, as chosen by the searchType argument. onCreateView reads the arguments, gets
 * the view models, registers four LiveData observers, and builds the result list with a divider,
 * an adapter, swipe-to-delete and a text watcher. refreshResults resolves recent searches against
 * the current map data and POI store and hands them, with the search view model's results, to the
 * adapter. Picking a result records it as a recent search, stores it through ShortcutViewModel for
 * the current type, hides the keyboard and dismisses the search.
 */
package app.shortcuts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melvovio.isubway.app.AppFacade;

import java.util.ArrayList;
import java.util.HashMap;

import app.route.MainViewModel;
import app.route.RouteViewModel;
import core.AppHolder;
import history.RouteQuery;
import listeners.SearchFocusListener;
import listeners.SearchTextWatcher;
import subscription.Logger;
import routing.Cluster;
import routing.MapData;
import poi.PoiItem;
import results.SearchResult;
import search.SearchViewModel;
import search.ShortcutLayoutListener;
import search.ShortcutSearchAdapter;
import search.ShortcutSearchListener;
import uk.co.mxdata.bostonsubway.R;
import util.ShortcutStore;

/**
 * Full search fragment for selecting shortcut (Home/Work/Add Shortcut)
 */
public class ShortcutSearchFragment extends Fragment implements ShortcutSearchListener {
    /**
     * Used both as the flags passed to hideSoftInputFromWindow and as the value reset into
     * getKeyboardHeight.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * onCreateView replaces this with ARG_searchType whenever arguments exist, giving null if that
     * key is absent. With NONE or null, onItemClick only records the recent search and dismisses.
     */
    public ShortcutType searchType = ShortcutType.NONE;
    /**
     * Id of the shortcut being edited, empty when adding; onItemClick uses it only for SHORTCUT.
     */
    public String existingCluster = "";

    // Header
    public RelativeLayout headerLayout;

    // Search UI
    public TextInputEditText searchText;
    public TextInputLayout searchInputLayout;

    // List
    public RecyclerView resultsList;

    public ShortcutSearchAdapter resultsAdapter;

    // ViewModels
    public MainViewModel mainViewModel;
    public RouteViewModel routeViewModel;
    public SearchViewModel searchViewModel;
    public ShortcutViewModel shortcutViewModel;

    @Override
    public final void onItemClick(SearchResult result, boolean useTransition) {
        if (getContext() != null) {
            // Handle based on search type
            Logger.debug("g0", "onItemClick [" + result.getId() + "]");
            ShortcutEntry shortcutEntry = ShortcutEntry.fromResult(result);

            // The pick is recorded as a recent search before it is stored as a shortcut, whatever
            // the type.
            mainViewModel.addRecentSearch(getContext(), (MapData) routeViewModel.getMapData().getValue(), result.getId(), result.getType());

            if (searchType == ShortcutType.HOME) {
                Logger.debug("g0", "shortcut (home)");
                shortcutViewModel.updateHomeShortcut(getContext(), shortcutEntry);
                // Observers of the search type see which kind was just stored.
                shortcutViewModel.getSearchType().setValue(ShortcutType.HOME);
            } else if (searchType == ShortcutType.WORK) {
                Logger.debug("g0", "shortcut (work)");
                shortcutViewModel.updateWorkShortcut(getContext(), shortcutEntry);
                shortcutViewModel.getSearchType().setValue(ShortcutType.WORK);
            } else if (searchType == ShortcutType.SHORTCUT) {
                Logger.debug("g0", "add shortcut");
                shortcutViewModel.getSearchType().setValue(ShortcutType.SHORTCUT);
                // Shortcuts are keyed by entry id, so a result whose id is already saved replaces
                // that entry; an edited shortcut's old key is removed unless it is that id.
                shortcutViewModel.addShortcut(getContext(), ShortcutEntry.fromResult(result));

                // Example: editing "c12" and picking "c40" stores "c40" above, then removes "c12"
                // here; picking "c12" again skips this block because the entry was simply
                // replaced.
                if (existingCluster != null && existingCluster.length() > 0 && !existingCluster.equals(result.getId())) {
                    Logger.debug("g0", "remove existing shortcut");
                    Context context = getContext();
                    // Reloads from the store, which addShortcut has already saved, so the map
                    // still holds the new entry when the old key is removed.
                    HashMap map = ShortcutStore.loadShortcuts(context);
                    map.remove(existingCluster);
                    shortcutViewModel.getShortcutsMap(context).postValue(map);
                    ShortcutStore.saveShortcuts(context, map);
                }
            }
        }

        // Keyboard hiding and dismissal run even when the fragment has no context.
        hideKeyboard();
        ((AppFacade) AppHolder.instance.facade).dismissSearch();
    }

    public final SearchTextWatcher searchTextWatcher = new SearchTextWatcher(this,3);

    /**
     * Any exception, such as a null activity or view after detaching, is printed. It also skips
     * the getKeyboardHeight reset.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), DEFAULT_VALUE);
            }

            // The shared keyboard height is reset to 0 only if the hide request above did not
            // throw.
            mainViewModel.getKeyboardHeight().setValue(DEFAULT_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void filterList() {
        Logger.debug("g0", "filterList");
        // The adapter and the search view model receive the same query text.
        resultsAdapter.filterText = searchText.getText().toString();
        searchViewModel.filter(searchText.getText().toString());
    }

    public final void refreshResults() {
        // Returns without changes until the view models exist and map data has loaded.
        if (mainViewModel == null) {
            return;
        } else if (routeViewModel.getMapData().getValue() == null) {
            return;
        }
        ArrayList<RouteQuery> recentSearches = (ArrayList<RouteQuery>) mainViewModel.getRecentSearches(getContext()).getValue();

        ArrayList<Object> recents = new ArrayList<>();

        if (recentSearches != null) {
            for (RouteQuery recent : recentSearches) {
                if (recent == null) {
                    continue;
                }

                // Recent clusters are resolved through the map data and skipped when missing or
                // hidden. Recent POIs come from the POI store, and entries of any other type are
                // dropped, with the order kept.
                if ("cluster".equals(recent.type)) {
                    Cluster cluster = ((MapData) routeViewModel.getMapData().getValue()).getCluster((String) recent.id);
                    if (cluster == null) {
                        continue;
                    } else if (cluster.hidden) {
                        continue;
                    } else {
                        recents.add(cluster);
                    }
                } else if ("poi".equals(recent.type)) {
                    PoiItem poi = routeViewModel.getPoiStore().findPoi((String) recent.id);
                    if (poi != null) {
                        recents.add(poi);
                    }
                }
            }
        }

        // The adapter is null until onCreateView builds it with a context.
        if (resultsAdapter != null) {
            resultsAdapter.setItems(recents, searchViewModel.searchResults.getValue().getValue());
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shortcuts_search_fragment, container, false);

        Logger.debug("g0", "onCreateView");

        // Get arguments
        if (this.getArguments() != null) {
            Bundle bundle = this.getArguments();
            // Yields null when the bundle lacks this key.
            searchType = (ShortcutType) bundle.getSerializable("ARG_searchType");

            if (bundle.getString("ARG_existingCluster") != null) {
                existingCluster = bundle.getString("ARG_existingCluster");
            }
        }

        // Paired with ScreenTracker.stop in onDestroy.
        ScreenTracker.start();

        // ViewModels - use activity scope for shared ViewModels, fragment scope for independent ones
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        routeViewModel = new ViewModelProvider(getActivity()).get(RouteViewModel.class);
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class); // Independent instance for this search session
        shortcutViewModel = new ViewModelProvider(getActivity()).get(ShortcutViewModel.class);

        // Observers use the fragment itself as lifecycle owner, so they stay registered until the
        // fragment is destroyed rather than its view.
        mainViewModel.getRecentSearches(getContext()).observe(this, new ShortcutSearchObserver(this, 0));
        searchViewModel.searchResults.getValue().observe(this, new ShortcutSearchObserver(this, 1));
        searchViewModel.getState().observe(this, new ShortcutSearchObserver(this, 2));
        mainViewModel.getKeyboardHeight().observe(this, new ShortcutSearchObserver(this, 3));

        // ========== HEADER ==========
        ImageButton closeButton = view.findViewById(R.id.shortcuts_search_sub_close_button);
        closeButton.setOnClickListener(new SearchCloseListener(this, 16));

        headerLayout = view.findViewById(R.id.shortcuts_search_header);

        // ========== SEARCH ==========
        searchText = view.findViewById(R.id.shortcuts_search_search_text);
        String hint = getString(R.string.search_places);
        searchText.setHint(hint);
        // Focus goes to the search box as soon as the view is created.
        searchText.requestFocus();
        searchText.setOnFocusChangeListener(new SearchFocusListener(this, 2));
        searchText.addTextChangedListener(searchTextWatcher);

        searchInputLayout = view.findViewById(R.id.shortcuts_search_search_input_layout);

        // ========== LIST ==========
        resultsList = view.findViewById(R.id.shortcuts_search_search_list);

        // Set input layout hint based on search type
        if (searchType == ShortcutType.HOME) {
            searchInputLayout.setHint(getString(R.string.shortcut_search_choose_home));
        } else if (searchType == ShortcutType.WORK) {
            searchInputLayout.setHint(getString(R.string.shortcut_search_choose_work));
        } else if (searchType == ShortcutType.SHORTCUT) {
            searchInputLayout.setHint(getString(R.string.shortcut_search_choose_shortcut));
        }

        // Without a context the list gets no layout manager or adapter, resultsAdapter stays null
        // and searchViewModel is not initialised.
        if (getContext() != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            resultsList.setLayoutManager(layoutManager);

            // Add divider decoration between results
            DividerItemDecoration dividerDecoration = new ShortcutDividerDecoration(
                resultsList.getContext(),
                ((LinearLayoutManager) layoutManager).getOrientation()
            );
            resultsList.addItemDecoration(dividerDecoration);

            resultsAdapter = new ShortcutSearchAdapter(getContext());
            resultsAdapter.listener = this;
            resultsList.setAdapter(resultsAdapter);

            // Runs after the adapter is attached, so results from initialisation have a list to
            // show in.
            searchViewModel.initialise(getContext(), routeViewModel, mainViewModel);

            // Setup swipe to delete for recent searches
            SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(this);
            // Swiping a removable recent row to the right deletes it through SwipeDeleteCallback.
            new ItemTouchHelper(swipeCallback).attachToRecyclerView(resultsList);
        }

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ShortcutLayoutListener(this, view, 1);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenTracker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the header follows the current shared margin value.
        updateHeaderMargin();
    }

    public final void updateHeaderMargin() {
        // Skipped once detached, when there is no activity and the view models may be unusable.
        if (!isDetached() && getActivity() != null) {
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                // A null getSearchHeaderMargin value or non-RelativeLayout params throw here. The exception
                // is swallowed and the margin stays unchanged.
                layoutParams.topMargin = (Integer) mainViewModel.getSearchHeaderMargin().getValue();
                headerLayout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                // Header margin stays unchanged
            }
        }
    }
}
