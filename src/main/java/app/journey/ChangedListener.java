/*
 * Logs one fixed debug message whenever a toggle group button changes, whatever the button or its
 * state.
 */
package app.journey;

import com.google.android.material.button.MaterialButtonToggleGroup;

import subscription.Logger;

public final class ChangedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

	@Override
	public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
		Logger.log("d1", "changed");
	}
}
