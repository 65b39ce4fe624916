/*
 * Holds a journey leg row. It looks up the station name, set-off and leg time text views once,
 * when the holder is created, so that binding can reuse them.
 */
package app.journey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.mxdata.bostonsubway.R;

public final class SchematicLegViewHolder extends RecyclerView.ViewHolder {
    public final TextView legTimeView;
    public final TextView setOffView;
    public final TextView nameView;
    public SchematicLegViewHolder(final View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.schematic_station_name);
        setOffView = itemView.findViewById(R.id.schematic_set_off);
        legTimeView = itemView.findViewById(R.id.schematic_leg_time);

    }
}
