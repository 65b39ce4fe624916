/*
 * Holds a walking leg row and finds its walk-to, walk-for and show-on-map text views once, when
 * the holder is created.
 */
package app.journey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.mxdata.bostonsubway.R;

import device.DeviceInfo;

public final class WalkLegViewHolder extends RecyclerView.ViewHolder {
    public final TextView walkToView;
    public final TextView walkForView;
    public final TextView showOnMapView;
    public WalkLegViewHolder(final View itemView) {
        super(itemView);
        walkToView = itemView.findViewById(R.id.schematic_walk_to);
        walkForView = itemView.findViewById(R.id.schematic_walk_for);
        showOnMapView = itemView.findViewById(R.id.schematic_walk_show_on_map);

        // mirror the walking figure for right-to-left layouts
        if(DeviceInfo.isRtl()) itemView.findViewById(R.id.walk_image).setScaleX(-1f);
    }
}
