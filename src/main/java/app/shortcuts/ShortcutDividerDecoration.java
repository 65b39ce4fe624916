package app.shortcuts;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider decoration for shortcut search results that adds no item offsets
 */
public final class ShortcutDividerDecoration extends DividerItemDecoration {

    public ShortcutDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    /**
     * With zero offsets, DividerItemDecoration draws each divider over the bottom of its item
     * instead of in added space between items.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Offsets are left empty so items keep their own spacing
    }
}
