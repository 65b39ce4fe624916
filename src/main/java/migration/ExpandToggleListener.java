/*
 * Click handler that toggles one of two collapsible sections in the migration dialog with an
 * animated layout change. Action 0 drives the about section and any other value drives the
 * instructions section. The two sections act as an accordion: the clicked one flips between
 * visible and gone, and the other is hidden. Both arrow icons are then refreshed, so the clicked
 * section's arrow matches its new state and the other arrow points down. Every view is reached
 * through fragment.views and null-checked, so an unbound dialog skips the work silently.
 */
package migration;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import binding.MigrationViews;

import com.melvovio.analytics.AnalyticsManager;

import uk.co.mxdata.bostonsubway.R;

// Toggle action listener
public final class ExpandToggleListener implements View.OnClickListener {

	public final int action;
	public final MigrationDialogFragment fragment;
	/**
	 * Passed to beginDelayedTransition so that the visibility changes below animate.
	 */
	public final AutoTransition transition;

	public ExpandToggleListener(MigrationDialogFragment fragment, AutoTransition transition, int action) {
		this.action = action;
		this.fragment = fragment;
		this.transition = transition;
	}

	public void onClick(View view) {
		int drawable;
		LinearLayout container;
		switch (action) {
			case 0:
				MigrationViews views = fragment.views;
				View aboutDetails;
				// Without the container no transition can start, so the whole toggle is skipped,
				// including the collapse of the other section. The arrows below are still updated.
				if (views != null && (container = views.container) != null) {
					// Must run before the visibility changes so that TransitionManager captures
					// the starting layout and animates to the new one.
					TransitionManager.beginDelayedTransition(container, transition);

					// The labeled block lets the collapse path jump past the expand code and still
					// fall through to the instructions hide below.
					toggleAbout:
					{
						views = fragment.views;
						// A visible section collapses; otherwise it
						// expands, and only expansion is logged.
						if (views != null && (aboutDetails = views.aboutDetails) != null && aboutDetails.getVisibility() == View.VISIBLE) {
							views = fragment.views;
							if (views != null) {
								aboutDetails = views.aboutDetails;
							} else {
								aboutDetails = null;
							}

							if (aboutDetails != null) {
								aboutDetails.setVisibility(View.GONE);
							}
							break toggleAbout;
						}

						views = fragment.views;
						if (views != null) {
							aboutDetails = views.aboutDetails;
						} else {
							aboutDetails = null;
						}
						if (aboutDetails != null) {
							aboutDetails.setVisibility(View.VISIBLE);
						}
						AnalyticsManager.getInstance().logEvent("Migration_Subscription_About_Expand");
					}

					// Hides the instructions section whichever way the about section went, so only
					// the about section can remain open.
					views = fragment.views;
					if (views != null) {
						aboutDetails = views.instructionsView;
					} else {
						aboutDetails = null;
					}
					if (aboutDetails != null) {
						aboutDetails.setVisibility(View.GONE);
					}
				}

				views = fragment.views;
				ImageView image = views != null ? views.aboutArrow : null;
				if (image != null) {
					// Resetting to null makes a missing binding fall through to the down arrow.
					aboutDetails = null;
					views = fragment.views;
					if (views != null) {
						aboutDetails = views.aboutDetails;
					}

					// The arrow follows the section's final visibility rather than the toggle
					// direction, so it stays correct even when the toggle was skipped.
					if (aboutDetails != null && aboutDetails.getVisibility() == View.VISIBLE) {
						drawable = R.drawable.arrow_up;
					} else {
						drawable = R.drawable.arrow_down;
					}

					image.setImageResource(drawable);
				}

				views = fragment.views;
				image = views != null ? views.instructionsArrow : null;
				if (image != null) {
					// Set down without a check, to match the collapse of the instructions section
					// above.
					image.setImageResource(R.drawable.arrow_down);
				}
				break;
			default:
				views = fragment.views;
				if (views != null && (container = views.container) != null) {
					TransitionManager.beginDelayedTransition(container, transition);

					View instructionsView;
					// Mirrors the about branch with the roles swapped: the instructions section
					// toggles and the about section is hidden.
					toggleInstructions:
					{
						views = fragment.views;
						if (views != null && (instructionsView = views.instructionsView) != null && instructionsView.getVisibility() == View.VISIBLE) {
							views = fragment.views;
							if (views != null) {
								instructionsView = views.instructionsView;
							} else {
								instructionsView = null;
							}
							if (instructionsView != null) {
								instructionsView.setVisibility(View.GONE);
							}
							break toggleInstructions;
						}

						views = fragment.views;
						if (views != null) {
							instructionsView = views.instructionsView;
						} else {
							instructionsView = null;
						}
						if (instructionsView != null) {
							instructionsView.setVisibility(View.VISIBLE);
						}
						// Reached only on expansion, because the collapse path breaks out of the
						// labeled block before this line.
						AnalyticsManager.getInstance().logEvent("Migration_Subscription_Instructions_Expand");
					}
					views = fragment.views;
					if (views != null) {
						instructionsView = views.aboutDetails;
					} else {
						instructionsView = null;
					}
					if (instructionsView != null) {
						instructionsView.setVisibility(View.GONE);
					}
				}

				views = fragment.views;
				ImageView instructionsImage = views != null ? views.instructionsArrow : null;
				if (instructionsImage != null) {
					View instructions = null;
					views = fragment.views;
					if (views != null) {
						instructions = views.instructionsView;
					}
					int instructionsDrawable;
					if (instructions != null && instructions.getVisibility() == View.VISIBLE) {
						instructionsDrawable = R.drawable.arrow_up;
					} else {
						instructionsDrawable = R.drawable.arrow_down;
					}

					instructionsImage.setImageResource(instructionsDrawable);
				}

				views = fragment.views;
				image = views != null ? views.aboutArrow : null;
				if (image != null) {
					image.setImageResource(R.drawable.arrow_down);
				}
		}
	}


}
