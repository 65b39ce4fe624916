/*
 * Runs on every layout pass of the search screen. It takes the screen height minus the bottom of
 * the window's visible frame as the keyboard height and stores it in the main view model.
 */
package search;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.shortcuts.ShortcutSearchFragment;

/**
 * Kind 1: measures the soft keyboard over the search screen, so the result list can keep its
 * last rows above it.
 */
public final class ShortcutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object fragment;
    public final Object view;
    public final int kind;

    public ShortcutLayoutListener(Object fragment, Object view, int kind) {
        this.fragment = fragment;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        ShortcutSearchFragment searchFragment = (ShortcutSearchFragment) fragment;
        Rect visible = new Rect();
        ((View) view).getWindowVisibleDisplayFrame(visible);
        // A 2000-pixel screen whose visible frame ends at 1200 gives 800; max keeps a frame that
        // reaches past the screen height from giving a negative value.
        int height = Math.max(0, ((View) view).getResources().getDisplayMetrics().heightPixels - visible.bottom);
        // Writing only on a change keeps repeated layout passes from notifying observers with the
        // same height again.
        if (searchFragment.mainViewModel != null && !Integer.valueOf(height).equals(searchFragment.mainViewModel.getKeyboardHeight().getValue())) {
            searchFragment.mainViewModel.getKeyboardHeight().setValue(height);
        }
    }
}
