package app.journey;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Sheet callback of the time picker. Kind 2 closes the dialog once the sheet is swiped away.
 */
public final class TimeSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final TimePickerFragment owner;
    public final int kind;

    public TimeSheetCallback(TimePickerFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            owner.dismiss();
        }
    }

    @Override
    public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
