package app.journey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.mxdata.bostonsubway.R;

/**
 * Row of an intermediate stop. index counts the stops of its leg; the add animation slides the
 * row in from that many rows above.
 */
public final class RouteStopViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public int index;

    public RouteStopViewHolder(View view) {
        super(view);
        this.labelView = (TextView) view.findViewById(R.id.schematic_station_name);
    }
}
