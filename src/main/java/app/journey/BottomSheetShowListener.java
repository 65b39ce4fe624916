/*
 * When the time picker's dialog appears, opens its bottom sheet fully expanded and registers a
 * TimeSheetCallback for the owning TimePickerFragment.
 */
package app.journey;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import uk.co.mxdata.bostonsubway.R;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

	public final TimePickerFragment owner;


	public BottomSheetShowListener(TimePickerFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		// Assumes the dialog is a BottomSheetDialog. If the sheet view is missing, nothing is configured.
		FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);

		if (bottomSheet != null) {
			// Each from call returns the behavior attached to the same sheet view, so all five
			// settings land on one behavior. Because the collapsed state is skipped and the sheet
			// is hideable, dragging it down hides it instead of stopping half-open.
			BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
			BottomSheetBehavior.from(bottomSheet).setFitToContents(false);
			BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
			BottomSheetBehavior.from(bottomSheet).setHideable(true);
			BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(new TimeSheetCallback(owner, 2));

		}
	}
}
