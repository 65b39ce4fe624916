/*
 * Caches the views of a row that shows one line of a journey: the schematic image, the line icon,
 * and the line's name, destination and duration text. They are looked up once when the
 * RecyclerView creates the holder, so binding a recycled row only sets their contents.
 */
package app.journey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;
import com.melvovio.isubway.view.LineView;

import uk.co.mxdata.bostonsubway.R;

public final class LineViewHolder extends RecyclerView.ViewHolder {
    public final SchematicView schematic;
    /**
     * A LineView rather than a plain TextView, so the icon is drawn by that custom view.
     */
    public final LineView lineIcon;
    public final TextView lineName;
    public final TextView lineDestination;
    public final TextView lineDuration;

    public LineViewHolder(View view) {
        super(view);
        this.schematic = (SchematicView) view.findViewById(R.id.schematic_image);
        this.lineIcon = (LineView) view.findViewById(R.id.schematic_line_icon);
        this.lineName = (TextView) view.findViewById(R.id.schematic_line_name);
        this.lineDestination = (TextView) view.findViewById(R.id.schematic_line_destination);
        this.lineDuration = (TextView) view.findViewById(R.id.schematic_line_duration);
    }
}
