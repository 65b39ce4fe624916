/*
 * Caches the station name, end time and schematic image of the row that closes a journey leg. The
 * views are looked up once when the RecyclerView creates the holder, so binding only reads these
 * fields.
 */
package app.journey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

import uk.co.mxdata.bostonsubway.R;

public final class LegEndViewHolder extends RecyclerView.ViewHolder {
    public final TextView stationName;
    public final TextView endTime;
    public final SchematicView schematic;

    public LegEndViewHolder(View view) {
        super(view);
        this.stationName = (TextView) view.findViewById(R.id.schematic_station_name);
        this.endTime = (TextView) view.findViewById(R.id.schematic_leg_end_time);
        this.schematic = (SchematicView) view.findViewById(R.id.schematic_image);
    }
}
