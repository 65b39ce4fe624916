/*
 * Click handler for the migration dialog's two buttons. Both paths log an analytics event carrying
 * the user's status name, the dialog's source argument and the phase ordinal. The remind-later
 * path then either dismisses the dialog or, for a status-1 user who came from onboarding or a
 * trigger, shows the subscription upsell in its place. The other path passes the fragment's
 * context to the migration manager's open-app routine.
 */
package migration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melvovio.analytics.AnalyticsManager;

import java.util.Objects;

import device.DeviceInfo;

import state.MigrationState;

import subscription.UpsellLauncher;

// Action listener class for migration buttons
public final class MigrationButtonListener implements View.OnClickListener {

	public final MigrationDialogFragment fragment;
	public final int action;

	/**
	 * action 0 handles the remind-later button; any other value handles the get-Melvovio button.
	 */
	public MigrationButtonListener(MigrationDialogFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		switch (action) {
			case 0:
				Bundle bundle = new Bundle();
				bundle.putString("status", MigrationState.getMigrationManager().getStatusName());
				Bundle arguments = fragment.getArguments();

				bundle.putString("source", arguments != null ? arguments.getString("source") : null);
				MigrationPhase phase = MigrationState.getMigrationManager().getPhase();

				bundle.putInt("phase", phase.ordinal());
				AnalyticsManager.getInstance().logEvent("Migration_Remind_Later_Button", bundle);
				// Any status other than 1, which getStatusName reports as free, just closes the
				// dialog.
				if (MigrationState.getMigrationManager().getStatus() != 1) {
					fragment.dismiss();
				} else {
					arguments = fragment.getArguments();
					// A status-1 user reaches the upsell only when source is Onboarding or
					// trigger. Any other source, or a missing one, dismisses the dialog and
					// returns.
					if (!Objects.equals("Onboarding", arguments != null ? arguments.getString("source") : null)) {
						arguments = fragment.getArguments();
						if (!Objects.equals("trigger", arguments != null ? arguments.getString("source") : null)) {
							fragment.dismiss();
							return;
						}
					}

					arguments = fragment.getArguments();
					int statusBarHeight;
					if (arguments != null) {
						// The bar heights come from the arguments that MigrationManager.showUpsell
						// sets. With no arguments, each height falls back to 40dp converted to
						// pixels. If arguments exist but a key is absent, getInt returns 0.
						statusBarHeight = arguments.getInt("statusBarHeight");
					} else {
						statusBarHeight = (int) DeviceInfo.dpToPx(40.0F);
					}

					arguments = fragment.getArguments();
					int navigationBarHeight;
					if (arguments != null) {
						navigationBarHeight = arguments.getInt("navigationBarHeight");
					} else {
						navigationBarHeight = (int) DeviceInfo.dpToPx(40.0F);
					}
					UpsellLauncher.getInstance().showUpsell(fragment.getActivity(), statusBarHeight, navigationBarHeight, "Migration");
					fragment.dismiss();
				}
				return;
			default:
				bundle = new Bundle();
				bundle.putString("status", MigrationState.getMigrationManager().getStatusName());
				bundle.putString("source", fragment.getArguments() != null ? fragment.getArguments().getString("source") : null);

				phase = MigrationState.getMigrationManager().getPhase();

				bundle.putInt("phase", phase.ordinal());
				AnalyticsManager.getInstance().logEvent("Migration_Get_Melvovio_Button", bundle);
				Context context = fragment.getContext();
				// getContext returns null once the fragment is detached; the click is still
				// logged, but nothing is opened.
				if (context != null) {
					MigrationState.getMigrationManager().openMelvovioApp(context);
				}
		}
	}


}
