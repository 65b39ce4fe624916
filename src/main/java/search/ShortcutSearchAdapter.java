/*
 * Builds the search list's rows. setItems first keeps the recent entries whose names contain
 * filterText and records how many there are in recentCount. It then appends the search results
 * that are not already among those recents. Positions below recentCount are the recent rows, and
 * isRemovable, getRecentId and the row label all depend on that boundary. A click sends the row's
 * SearchResult to the listener.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import poi.PoiItem;
import results.SearchResult;
import routing.Cluster;
import uk.co.mxdata.bostonsubway.R;

/**
 * The search list: the recent searches that match the search text first, then the other
 * results. Only recent rows can be removed.
 */
public final class ShortcutSearchAdapter extends RecyclerView.Adapter<ShortcutSearchAdapter.RowHolder> {
    public final Context context;
    public ShortcutSearchListener listener;
    /**
     * Only setItems reads this, so it must be set before calling setItems; with the empty default
     * every recent entry passes the name check.
     */
    public String filterText = "";
    public final ArrayList<SearchResult> rows = new ArrayList<>();
    public int recentCount;

    public ShortcutSearchAdapter(Context context) {
        this.context = context;
    }

    /** recents holds Cluster and PoiItem entries; results may be null. */
    public final void setItems(ArrayList<Object> recents, ArrayList results) {
        rows.clear();
        String query = filterText.trim().toLowerCase(Locale.ROOT);
        for (Object recent : recents) {
            // Any entry that is not a Cluster is cast to PoiItem, so recents may hold only those
            // two kinds.
            SearchResult row = recent instanceof Cluster ? new SearchResult((Cluster) recent) : new SearchResult((PoiItem) recent);
            if (row.name.toLowerCase(Locale.ROOT).contains(query)) {
                rows.add(row);
            }
        }
        // Set before the results are appended, so it counts only recent rows. With three recents
        // of which two match the text it is 2, and rows 0 and 1 are the removable ones.
        recentCount = rows.size();
        if (results != null) {
            for (Object result : results) {
                if (!isShown((SearchResult) result)) {
                    rows.add((SearchResult) result);
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean isShown(SearchResult result) {
        for (int i = 0; i < recentCount; i++) {
            // A result counts as shown only when both type and id agree, so a station and a place
            // with the same id are both kept.
            if (rows.get(i).type.equals(result.type) && rows.get(i).id.equals(result.id)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isRemovable(int position) {
        return position >= 0 && position < recentCount;
    }

    /** The id of the recent search at this row, or null for other rows. */
    public final String getRecentId(int position) {
        return isRemovable(position) ? rows.get(position).getId() : null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.shortcuts_search_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        SearchResult row = rows.get(position);
        holder.nameView.setText(row.name);
        holder.kindView.setText(isRemovable(position) ? R.string.search_recent : "poi".equals(row.type) ? R.string.search_place : R.string.search_station);
    }

    public final class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameView;
        public final TextView kindView;

        public RowHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.shortcuts_search_row_name);
            kindView = view.findViewById(R.id.shortcuts_search_row_kind);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the row is not bound, and such clicks are dropped,
            // as are clicks made before a listener is set.
            int position = getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(rows.get(position), false);
            }
        }
    }
}
