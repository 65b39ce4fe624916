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
    public final void onTimeChanged(TimePicker picker, int hr, int min) {
        Logger.log("d1", "on set time [" + hr + "][" + min + "]");

        this.fragment.viewModel.getPickedTimeOfDay().setValue(new IntPair(hr, min));
    }
}
