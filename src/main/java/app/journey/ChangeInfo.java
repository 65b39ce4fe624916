package app.journey;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One view holder's change, with its start position (fromX, fromY) and end position (toX, toY).
 */
public final class ChangeInfo {
    public RecyclerView.ViewHolder holder;
    // a change animates the holder leaving and the one taking its place
    public RecyclerView.ViewHolder oldHolder;
    public RecyclerView.ViewHolder newHolder;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
}
