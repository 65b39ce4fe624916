/*
 * Caches the set-off and see-departures text views of a departure row, found once when the holder
 * is created, so later binding reads these fields instead of searching the view tree.
 */
package app.journey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.mxdata.bostonsubway.R;

public final class DepartureViewHolder extends RecyclerView.ViewHolder {
    public final TextView setOff;
    public final TextView seeDepartures;

    public DepartureViewHolder(View view) {
        super(view);
        this.setOff = (TextView) view.findViewById(R.id.schematic_set_off);
        this.seeDepartures = (TextView) view.findViewById(R.id.schematic_depart_see_departures);
    }
}
