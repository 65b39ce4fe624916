package app.route;

import android.content.Context;

import java.util.ArrayList;

import history.RouteQuery;
import routing.MapData;

/**
 * Runs in the background. Kind 4 records a chosen search result as the newest recent search.
 */
public final class RecentSearchTask implements Runnable {
    /** The most recent searches kept. */
    public static final int MAX_RECENTS = 10;

    public final MainViewModel viewModel;
    public final Context context;
    public final String id;
    public final String type;

    /** The map data the search ran over is not needed to record it. */
    public RecentSearchTask(MainViewModel viewModel, Context context, MapData mapData, String id, String type, int kind) {
        this.viewModel = viewModel;
        this.context = context;
        this.id = id;
        this.type = type;
    }

    @Override
    public final void run() {
        // A result searched again moves to the head instead of appearing twice.
        ArrayList<RouteQuery> recents = RouteQuery.loadAll(context);
        for (int i = recents.size() - 1; i >= 0; i--) {
            if (type.equals(recents.get(i).type) && id.equals(recents.get(i).id)) {
                recents.remove(i);
            }
        }
        recents.add(0, new RouteQuery(type, id));
        while (recents.size() > MAX_RECENTS) {
            recents.remove(recents.size() - 1);
        }
        RouteQuery.saveAll(context, recents);
        viewModel.getRecentSearches(context).postValue(recents);
    }
}
