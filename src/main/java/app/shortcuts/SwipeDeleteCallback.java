/*
 * Swipe handling for the shortcut search results, letting a removable recent-search row be swiped
 * right to delete it. getSwipeDirs turns off swiping for rows the adapter marks as not removable.
 * onSwiped hands the row's recent id to a background MapLoadTask, and onChildDraw paints a red
 * background and a white delete icon under the moving row. The drawables are made on the first
 * swipe frame and reused.
 */
package app.shortcuts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.analytics.AnalyticsManager;

import app.citymap.BackgroundExecutor;
import tasks.MapLoadTask;

public final class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    public final ShortcutSearchFragment fragment;
    public Drawable deleteIcon;
    public ColorDrawable deleteBackground;
    public boolean iconsReady;

    public SwipeDeleteCallback(ShortcutSearchFragment shortcutSearchFragment) {
        // No drag directions, and rows swipe only to the right,
        // matching the background drawn from the left edge.
        super(0, ItemTouchHelper.RIGHT);
        this.fragment = shortcutSearchFragment;
    }

    @Override
    public final int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 disables swiping for this row only.
        if (!this.fragment.resultsAdapter.isRemovable(viewHolder.getBindingAdapterPosition())) return 0;
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Drag directions are 0, so rows are never reordered.
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
        String item_id = fragment.resultsAdapter.getRecentId(bindingAdapterPosition);
        // Rows without a recent id log nothing and start no removal.
        if (item_id != null) {
            AnalyticsManager.getInstance().logEvent("Search_Stations_RemoveRecent");
            // Removal of the swiped recent entry runs on the background executor
            BackgroundExecutor.getInstance().runInBackground(new MapLoadTask(fragment.mainViewModel, fragment.getContext(), item_id, 8));
        }
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int iconTop;
        int iconLeft;
        View view = viewHolder.itemView;
        // Idle and drag states skip the custom background and only draw through super.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            int height = view.getBottom() - view.getTop();
            // NO_POSITION occurs while the row is being removed. Returning here
            // also skips super.onChildDraw for that frame.
            if (viewHolder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            } else {
                // Runs once; iconsReady stays true even when no icon was found, so lookup is not
                // retried.
                if (!this.iconsReady) {
                    this.deleteBackground = new ColorDrawable(Color.RED);
                    // Needs the fragment attached, since the drawable is loaded through its
                    // activity.
                    this.deleteIcon = ContextCompat.getDrawable(this.fragment.getActivity(), android.R.drawable.ic_menu_delete);
                    if (deleteIcon != null) {
                        deleteIcon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
                    }
                    this.iconsReady = true;
                }
                int left = view.getLeft();
                int top = view.getTop();
                // The background spans from the row's left edge to left + dX; for example dX 120
                // on a row at left 0 fills 0 to 120.
                deleteBackground.setBounds(left, top, view.getLeft() + ((int) dX), view.getBottom());
                this.deleteBackground.draw(canvas);
                if (this.deleteIcon != null) {
                    int itemTop = view.getTop();
                    // The icon is centred vertically and placed the same distance from the left
                    // edge. For example, a row height of 150 with a 48-pixel icon gives a margin
                    // of 51, so the icon spans left+51 to left+99 and top+51 to top+99.
                    int iconMargin = (height - this.deleteIcon.getIntrinsicHeight()) / 2;
                    iconTop = itemTop + iconMargin;
                    iconLeft = view.getLeft() + ((height - this.deleteIcon.getIntrinsicHeight()) / 2);
                    int iconRight = view.getLeft() + ((height - this.deleteIcon.getIntrinsicHeight()) / 2) + this.deleteIcon.getIntrinsicWidth();
                    int iconBottom = this.deleteIcon.getIntrinsicHeight() + view.getTop() + iconMargin;
                    deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                    this.deleteIcon.draw(canvas);
                }
            }
        }
        // The base class moves the row by dX, uncovering the background drawn above.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
