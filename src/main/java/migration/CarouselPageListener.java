/*
 * Restarts the fragment's auto-scroll timer whenever a page is selected, so autoScrollRunnable
 * runs 2500 ms after the most recent selection.
 */
package migration;

import androidx.viewpager.widget.ViewPager;

// Auto scroll updater
public final class CarouselPageListener implements ViewPager.OnPageChangeListener {

	public final MigrationDialogFragment fragment;

	public CarouselPageListener(MigrationDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		// Removing any pending post first leaves only one scheduled run of the runnable on this
		// handler.
		fragment.handler.removeCallbacks(fragment.autoScrollRunnable);
		fragment.handler.postDelayed(fragment.autoScrollRunnable, 2500);
	}

	@Override
	public void onPageScrollStateChanged(int state) { }
}
