package app.journey;

import c2.OnChangedListener;
import subscription.Logger;

/**
 * Only logs each change and updates nothing.
 */
public final class ChangedListener implements OnChangedListener {

	@Override
	public void onChanged() {
		Logger.log("d1", "changed");
	}
}
