/*
 * Builds and refreshes the Shortcuts drawer from ShortcutViewModel's three live values and turns
 * taps into either a route change or an opened search screen. The constructor wires every listener
 * and observer, so the drawer is live once it is built. Changes to Home, Work or the saved map all
 * run the same full refresh. Choosing a shortcut in the search is left to ShortcutSearchFragment,
 * which reads the type and the optional id passed in its arguments.
 */
package app.shortcuts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.isubway.app.AppFacade;

import java.util.ArrayList;
import java.util.Collections;

import app.route.RouteSelection;
import model.RouteEndpoint;
import uk.co.mxdata.bostonsubway.R;

/**
 * The Shortcuts drawer's rows: Home, Work, the saved shortcuts and "add shortcut". Home, Work and
 * "add shortcut" open the search ("search" tab) to choose one, as does a long press on a saved
 * shortcut to replace it; a tap on a saved shortcut makes its station the journey's To.
 */
public final class ShortcutsDrawer implements View.OnClickListener, View.OnLongClickListener, Observer<Object> {
    public final AppFacade facade;
    public final ShortcutViewModel viewModel;
    public final TextView homeView;
    public final TextView workView;
    public final LinearLayout savedList;

    public ShortcutsDrawer(AppFacade facade) {
        this.facade = facade;
        // The view model is scoped to the facade, so it is shared with anything else that asks the
        // same owner for ShortcutViewModel.
        viewModel = new ViewModelProvider(facade).get(ShortcutViewModel.class);
        homeView = facade.findViewById(R.id.shortcuts_home);
        workView = facade.findViewById(R.id.shortcuts_work);
        savedList = facade.findViewById(R.id.shortcuts_saved);
        homeView.setOnClickListener(this);
        workView.setOnClickListener(this);
        facade.findViewById(R.id.shortcuts_add).setOnClickListener(this);
        // One observer serves all three values, so any change rebuilds the Home and Work labels
        // and the whole saved list.
        viewModel.getHomeShortcut(facade).observe(facade, this);
        viewModel.getWorkShortcut(facade).observe(facade, this);
        viewModel.getShortcutsMap(facade).observe(facade, this);
    }

    @Override
    public final void onChanged(Object value) {
        // nameOf shows the "not set" text when no Home or Work shortcut exists yet.
        homeView.setText(facade.getString(R.string.shortcuts_home, nameOf(viewModel.getHomeShortcut(facade).getValue())));
        workView.setText(facade.getString(R.string.shortcuts_work, nameOf(viewModel.getWorkShortcut(facade).getValue())));
        // The map's values are copied, so sorting does not touch the view model's map. The map
        // value must not be null here.
        ArrayList<ShortcutEntry> entries = new ArrayList<>(viewModel.getShortcutsMap(facade).getValue().values());
        // Ascending timestamps put the oldest saved shortcut at the top and the newest at the
        // bottom.
        Collections.sort(entries, (a, b) -> Long.compare(a.timestamp, b.timestamp));
        // Every old row is removed before rebuilding; without this, each change would append
        // duplicate rows.
        savedList.removeAllViews();
        for (ShortcutEntry entry : entries) {
            TextView row = (TextView) LayoutInflater.from(facade).inflate(R.layout.shortcuts_drawer_row, savedList, false);
            row.setText(entry.name);
            // The tag lets onClick tell saved rows from the fixed views, and lets onLongClick find
            // the shortcut's id.
            row.setTag(entry);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
            savedList.addView(row);
        }
    }

    private String nameOf(ShortcutEntry entry) {
        return entry != null ? entry.name : facade.getString(R.string.shortcuts_not_set);
    }

    @Override
    public final void onClick(View v) {
        // Only saved rows carry a ShortcutEntry tag. Views other than Home and Work, in practice
        // the add row, fall through to a new SHORTCUT search.
        if (v.getTag() instanceof ShortcutEntry) {
            // Only the journey's To end changes. Setting the selection back through setValue
            // notifies its observers.
            RouteSelection selection = facade.routeViewModel.copySelection();
            selection.finish = new RouteEndpoint(((ShortcutEntry) v.getTag()).stationId);
            facade.routeViewModel.getSelection().setValue(selection);
            facade.drawerLayout.closeDrawer(facade.shortcutsDrawerGravity);
        } else if (v == homeView) {
            openSearch(ShortcutType.HOME, null);
        } else if (v == workView) {
            openSearch(ShortcutType.WORK, null);
        } else {
            openSearch(ShortcutType.SHORTCUT, null);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // Long clicks are registered only on saved rows, so the tag cast holds. Returning true
        // consumes the press, so no click follows.
        openSearch(ShortcutType.SHORTCUT, ((ShortcutEntry) v.getTag()).id);
        return true;
    }

    /**
     * existingCluster is null when choosing a new shortcut, and holds the saved shortcut's id when
     * replacing it.
     */
    public final void openSearch(ShortcutType type, String existingCluster) {
        Bundle args = new Bundle();
        args.putSerializable("ARG_searchType", type);
        args.putString("ARG_existingCluster", existingCluster);
        ShortcutSearchFragment fragment = new ShortcutSearchFragment();
        fragment.setArguments(args);
        facade.getSupportFragmentManager().beginTransaction().replace(R.id.search_container, fragment, "search").commit();
        // The current tab is saved before it is switched to "search"; reversing these two steps
        // would record "search" itself.
        facade.tabBeforeSearch = (String) facade.mainViewModel.getMapTab().getValue();
        facade.mainViewModel.getMapTab().setValue("search");
        facade.drawerLayout.closeDrawer(facade.shortcutsDrawerGravity);
    }
}
