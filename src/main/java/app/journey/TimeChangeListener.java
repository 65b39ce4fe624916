/*
 * Passes each time picker change to the fragment's view model as an hour-and-minute IntPair, after
 * logging the new values.
 */
package app.journey;

import android.widget.TimePicker;

import subscription.Logger;

public final class TimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final TimePickerFragment fragment;

    public TimeChangeListener(TimePickerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fires on every wheel change and stores a new IntPair each time.
     */
    @Override
    public final void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
        Logger.log("d1", "on set time [" + hourOfDay + "][" + minute + "]");

        // hourOfDay is the picker's 0 to 23 value, so 2 PM arrives as 14.
        this.fragment.viewModel.getPickedTimeOfDay().setValue(new IntPair(hourOfDay, minute));
    }
}
