/*
 * Plain mutable holder for one map marker's position, station id and name, alignment, icon and
 * text bounds, with status starting at 1.
 */
package app.citymap;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public final class MarkerInfo
{
    public int posX;
    public int posY;
    public String stationId;
    public String stationName;
    public RectF bounds;
    public int status = 1;
    public String alignment;
    public Bitmap icon;
    public Rect idTextBounds;
    public Rect nameTextBounds;
}
