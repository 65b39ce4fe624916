/*
 * Bottom sheet for choosing a journey time. It binds the leave and arrive toggles, a time picker,
 * date step buttons and update and reset buttons to the activity-scoped TimePickerViewModel. Each
 * button gets a TimePickerClickListener with its own action number, and picker changes go to a
 * TimeChangeListener that holds this fragment. Initial state comes from the ViewModel: the toggle
 * follows the stored mode, the picker shows the stored time of day or else now, and the date label
 * shows the stored date. Observers on mode and date keep the sheet in step after that.
 */
package app.journey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.melvovio.analytics.AnalyticsManager;

import java.util.Calendar;

import device.DeviceInfo;
import subscription.Logger;
import uk.co.mxdata.bostonsubway.R;

public class TimePickerFragment extends BottomSheetDialogFragment {
    public TimePicker timePicker;
    /**
     * Created together with the fragment and given this instance, so it reaches the picker and
     * ViewModel only after onViewCreated has set them.
     */
    public final TimeChangeListener timeChangedListener = new TimeChangeListener(this);
    public TimePickerViewModel viewModel;

    public static final int initialHour = 0;
    public TextView dateText;
    public MaterialButton arriveButton;
    public MaterialButton leaveButton;
    public MaterialButtonToggleGroup toggleGroup;
    public MaterialButton updateButton,resetButton;
    public ImageButton nextDateButton;
    public ImageButton previousDateButton;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toggleGroup = view.findViewById(R.id.time_picker_toggle_group);
        leaveButton = view.findViewById(R.id.time_picker_toggle_leave);
        arriveButton= view.findViewById(R.id.time_picker_toggle_arrive);
        updateButton = view.findViewById(R.id.time_picker_update_button);
        resetButton= view.findViewById(R.id.time_picker_reset_button);
        dateText = view.findViewById(R.id.time_picker_date_text);
        previousDateButton = view.findViewById(R.id.time_picker_previous_date);
        nextDateButton = view.findViewById(R.id.time_picker_next_date);
        timePicker = view.findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(timeChangedListener);
        // The 12- or 24-hour display follows the device's system setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        // Activity scope lets the picked values outlive this dialog and be shared with other users
        // of the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(TimePickerViewModel.class);
        // With single selection, checking one toggle unchecks the other, so at most one of leave
        // and arrive is marked.
        toggleGroup.setSingleSelection(true);

        // Any mode other than ARRIVE, including NOW, selects the leave toggle.
        if (viewModel.getTimeModeLiveValue().getValue() == TimeMode.ARRIVE) {
            toggleGroup.check(R.id.time_picker_toggle_arrive);
        } else {
            toggleGroup.check(R.id.time_picker_toggle_leave);
        }

        timePicker.setOnTouchListener(new PickerTouchListener(3));

        // The listener is added after the initial check call, so restoring the stored mode above
        // is not reported back as a user change.
        toggleGroup.addOnButtonCheckedListener(new ChangedListener());

        // Action numbers 0 to 5 tell the shared listener class which button fired: leave, arrive,
        // update, reset, previous date or next date.
        leaveButton.setOnClickListener(new TimePickerClickListener(this, 0));
        arriveButton.setOnClickListener(new TimePickerClickListener(this,1));
        updateButton.setOnClickListener(new TimePickerClickListener(this,2));
        resetButton.setOnClickListener(new TimePickerClickListener(this,3));
        previousDateButton.setOnClickListener(new TimePickerClickListener(this,4));
        if(DeviceInfo.isRtl()) { // flip Step btns in RTL mode
            // A horizontal scale of -1 mirrors the icon so the previous arrow points toward the
            // reading start.
            previousDateButton.setScaleX(-1);
        }
        nextDateButton.setOnClickListener(new TimePickerClickListener(this,5));
        if(DeviceInfo.isRtl()) { // flip Step btns in RTL mode
            nextDateButton.setScaleX(-1);
        }

        // getDialog is null when the fragment is not shown as a dialog, so the show listener is
        // attached only when a dialog exists.
        if(getDialog()!=null) getDialog().setOnShowListener(new BottomSheetShowListener(this));

        // monitor viewModel TimeMode changes
        viewModel.getTimeModeLiveValue().observe(TimePickerFragment.this, new TimeModeObserver(this, 1));
        // monitor viewModel date changes
        viewModel.getPickedDateLive().observe(TimePickerFragment.this, new TimeModeObserver(this, 0));

        // use the already picked time if set, else default to now
        IntPair timeToDisplay = viewModel.getPickedTimeOfDay().getValue();
        // The time is null until one has been picked. setTimeToNow stores one, so later openings
        // show the stored time.
        if(timeToDisplay==null){
            setTimeToNow();
        }else{
            // TimePicker takes hours from 0 to 23 whether or not it displays 12-hour time.
            timePicker.setHour(timeToDisplay.first);
            timePicker.setMinute(timeToDisplay.second);
        }
        // Passing false adds the day and month to labels for dates beyond tomorrow.
        dateText.setText(TimePickerViewModel.formatDate(getContext(),viewModel.getPickedDateLive().getValue(),false));
        Logger.log("d1","setDefaultTime ["+timePicker.getHour()+":"+timePicker.getMinute()+"]");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal of the sheet, however it was closed.
        AnalyticsManager.getInstance().logEvent("CardView_JourneyResult_Time_Exit");
    }

    /**
     * Reads the clock once, so the hour and minute come from the same instant, and writes them to
     * both the picker and the ViewModel.
     */
    public final void setTimeToNow() {
        // Set the default time to now
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        timePicker.setHour(hours);
        timePicker.setMinute(minutes);
        // also update the viewmodel
        viewModel.getPickedTimeOfDay().setValue(new IntPair(hours,minutes));
    }
}
