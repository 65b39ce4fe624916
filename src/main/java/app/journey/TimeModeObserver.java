/*
 * Observes the time picker's LiveData in one of two roles set by kind. With 0, a new picked date
 * updates the next and previous date buttons and the date text. With any other value, a NOW time
 * mode checks the leave button.
 */
package app.journey;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.Calendar;
import java.util.Date;

public final class TimeModeObserver implements Observer {
    public final TimePickerFragment fragment;
    public final int kind;

    public TimeModeObserver(TimePickerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch(this.kind) {
            case 0:
                Date date = (Date)value;
                Calendar picked = Calendar.getInstance();
                // Button visibility comes from the view model's current picked date, while the
                // date text uses the value passed in.
                picked.setTime(this.fragment.viewModel.getPickedDateLive().getValue());
                // Days are counted from today. Example: with today 10, picking 15 shows
                // both buttons, and picking 16 hides next.
                this.fragment.nextDateButton.setVisibility(TimePickerViewModel.daysFromToday(picked.getTime()) < 6 ? View.VISIBLE : View.INVISIBLE);
                Calendar pickedAgain = Calendar.getInstance();
                pickedAgain.setTime(this.fragment.viewModel.getPickedDateLive().getValue());
                this.fragment.previousDateButton.setVisibility(TimePickerViewModel.daysFromToday(pickedAgain.getTime()) > 0 ? View.VISIBLE : View.INVISIBLE);
                // The date text is left unchanged while the fragment has no context, for example
                // when it is detached.
                if(this.fragment.getContext() != null) this.fragment.dateText.setText(TimePickerViewModel.formatDate(this.fragment.getContext(), date, false));
                return;
            default:
                TimeMode timeMode = (TimeMode)value;
                if(timeMode == TimeMode.NOW) {
                    fragment.leaveButton.setChecked(true);
                }
        }
    }
}
