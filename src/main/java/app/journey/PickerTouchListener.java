package app.journey;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the time picker. Kind 3 keeps the bottom sheet from taking the wheel's
 * drags as sheet drags.
 */
public final class PickerTouchListener implements View.OnTouchListener {
    public final int kind;

    public PickerTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
