/*
 * Holds the three text views of an arrival row, looked up once when the RecyclerView creates the
 * holder, so binding code can set the station name, arrive-by text and leg time without searching
 * the view again.
 */
package app.journey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.mxdata.bostonsubway.R;

public final class ArriveViewHolder extends RecyclerView.ViewHolder {
    public final TextView stationName;
    public final TextView arriveBy;
    public final TextView legTime;

    public ArriveViewHolder(View view) {
        super(view);
        this.stationName = (TextView) view.findViewById(R.id.schematic_station_name);
        this.arriveBy = (TextView) view.findViewById(R.id.schematic_arrive_by);
        this.legTime = (TextView) view.findViewById(R.id.schematic_leg_time);
    }
}
