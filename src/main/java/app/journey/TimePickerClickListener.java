/*
 * Handles every button of the time picker sheet; action picks the branch: 0 leave, 1 arrive, 2
 * apply, 3 reset, 4 previous day, and any other value next day. The branches only change LiveData
 * on the owner's TimePickerViewModel, where the picked mode, date and time wait as pending values.
 * Only action 2 copies them into the values in use and closes the dialog.
 */
package app.journey;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.melvovio.analytics.AnalyticsManager;

import subscription.Logger;

import java.util.Calendar;
import java.util.Date;

public final class TimePickerClickListener implements View.OnClickListener {

	public final TimePickerFragment owner;

	public final int action;


	public TimePickerClickListener(TimePickerFragment owner, int action) {
		super();
		this.action = action;
		this.owner = owner;
	}

	@Override
	public void onClick(View parent) {
		String timeText;
		TimePickerViewModel viewModel;
		Calendar calendar;
		Date date;
		int difference;

		switch (action) {

			case 0:
				AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_Time_Leave");

				viewModel = owner.viewModel;

				viewModel.getTimeModeLiveValue().setValue(TimeMode.LEAVE);
				if (!owner.leaveButton.isChecked()) {
					owner.leaveButton.setChecked(true);

				}
				break;
			case 1:
				AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_Time_Arrive");

				viewModel = owner.viewModel;

				viewModel.getTimeModeLiveValue().setValue(TimeMode.ARRIVE);
				if (!owner.arriveButton.isChecked()) {
					owner.arriveButton.setChecked(true);

				}
				break;
			case 2:
				// For example, the formatted date followed by " - 9:5" for 09:05, because hour and
				// minute are joined without zero padding.
				timeText = TimePickerViewModel.formatDate(owner.getContext(), owner.viewModel.getPickedDateLive().getValue(), false) + " - " + owner.timePicker.getHour() + ":" + owner.timePicker.getMinute();
				Bundle bundle = new Bundle();
				bundle.putString("time_from_now", timeText);
				AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_Time_Update", bundle);
				Logger.log("d1", "update pressed");

				viewModel = owner.viewModel;

				Logger.log("f1", "triggerRefresh type[" + viewModel.getTimeModeLiveValue().getValue() + "]");
				// Copies the pending mode, time and date into the values in use, then sets
				// timePicked to TRUE. It is created holding FALSE, so the first update is a
				// change.
				viewModel.getTimeModeNow().setValue(viewModel.getTimeModeLiveValue().getValue());
				viewModel.getTimeDisplayLive().setValue(viewModel.getPickedTimeOfDay().getValue());
				viewModel.getDisplayDay().setValue(viewModel.getPickedDateLive().getValue());
				if (viewModel.timePicked == null) {
					viewModel.timePicked = new MutableLiveData<>(Boolean.FALSE);

				}
				viewModel.timePicked.setValue(Boolean.TRUE);

				// setValue notifies active observers at once, so they see the copied values before
				// the dialog closes.
				owner.getDialog().dismiss();
				break;
			case 3:
				AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_Time_Reset");
				Logger.log("d1", "timepicker reset pressed");

				viewModel = owner.viewModel;

				// Reset sets the mode back to NOW and the date to the current moment, and
				// setTimeToNow on the owner sets the picker's time.
				viewModel.getTimeModeLiveValue().setValue(TimeMode.NOW);
				calendar = Calendar.getInstance();
				viewModel.getPickedDateLive().setValue(calendar.getTime());
				owner.setTimeToNow();

				break;
			case 4:
				Logger.log("d1", "Previous Date Button pressed");

				viewModel = owner.viewModel;

				calendar = Calendar.getInstance();
				date = viewModel.getPickedDateLive().getValue();

				calendar.setTime(date);
				// Days are counted from today.
				difference = TimePickerViewModel.daysFromToday(date);
				// Going back is allowed only while the date is after today, so today is the
				// earliest date; for example, a difference of 1 steps back to 0, and a difference
				// of 0 is rejected.
				if (difference > 0) {
					Logger.log("f1", "decreased day by 1");
					calendar.add(Calendar.HOUR_OF_DAY,-24);
					viewModel.getPickedDateLive().setValue(calendar.getTime());
				} else {
					Logger.log("f1", "decrease day rejected");
				}

				break;
			default:
				Logger.log("d1", "Next Date Button pressed");

				viewModel = owner.viewModel;

				calendar = Calendar.getInstance();
				date = viewModel.getPickedDateLive().getValue();

				calendar.setTime(date);
				difference = TimePickerViewModel.daysFromToday(date);
				// Going forward stops at a difference of 6, so the range is today plus six days;
				// for example, 5 moves to 6, and 6 is rejected.
				if (difference < 6) {
					Logger.log("f1", "increased day by 1");
					calendar.add(Calendar.HOUR_OF_DAY,24);
					viewModel.getPickedDateLive().setValue(calendar.getTime());
				} else {
					Logger.log("f1", "increase day rejected");
				}

				break;
		}
	}
}
