package layout;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import app.journey.RouteSelectionFragment;
import keyboard.KeyboardHelperPopup;

/**
 * Layout listener for two owners, chosen by kind: 1 measures the soft keyboard under a
 * KeyboardHelperPopup, 4 sizes the journey card once its route text has been laid out.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object owner;
    public final int kind;

    public GlobalLayoutListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 1: {
                // The keyboard covers what the visible frame leaves of the screen.
                KeyboardHelperPopup popup = (KeyboardHelperPopup) owner;
                Rect visible = new Rect();
                popup.popupView.getWindowVisibleDisplayFrame(visible);
                int height = popup.activity.getResources().getDisplayMetrics().heightPixels - visible.bottom;
                if (height != popup.keyboardHeight) {
                    popup.keyboardHeight = height;
                    if (popup.listener != null) {
                        popup.listener.onKeyboardChanged(height, visible.height());
                    }
                }
                break;
            }
            default: {
                // One measurement is enough: the listener removes itself first.
                RouteSelectionFragment fragment = (RouteSelectionFragment) owner;
                fragment.routeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fragment.adjustSheetHeights();
                break;
            }
        }
    }
}
