package app.journey;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import uk.co.mxdata.bostonsubway.R;

/**
 * On show, configures the time picker's bottom sheet behaviour and adds a sheet callback for the
 * owner.
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

	public final TimePickerFragment owner;


	public BottomSheetShowListener(TimePickerFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		// Assumes the dialog is a b2.h_2. If the sheet view is missing, nothing is configured.
		FrameLayout bottomSheet = (FrameLayout) ((b2.h_2) dialogInterface).findViewById(R.id.design_bottom_sheet);

		if (bottomSheet != null) {
			BottomSheetBehavior.from(bottomSheet).u(3);
			BottomSheetBehavior.from(bottomSheet).s(false);
			BottomSheetBehavior.from(bottomSheet).J = true;
			BottomSheetBehavior.from(bottomSheet).q(true);
			BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
			b2.f_2 callback = new b2.f_2(owner, 2);
			// Duplicates are detected by contains, which relies on the callback's equals.
			ArrayList callbacks = behavior.W;
			// register the sheet callback only once
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}

		}
	}
}
