/*
 * Click handler for the two arrows of the migration dialog's city pager. Action 0 steps left and
 * any other value steps right, and both wrap around the ends of the cities list. Each step
 * re-reads fragment.views, so a missing binding or pager turns the move into a no-op, yet the
 * analytics event for that direction is still logged.
 */
package migration;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import binding.MigrationViews;

import com.melvovio.analytics.AnalyticsManager;

import java.util.List;
import java.util.Objects;

// Carousel arrow listener
public final class CarouselArrowListener implements View.OnClickListener {

	public final int action;
	public final MigrationDialogFragment fragment;
	/**
	 * Only its size is read, to find the last index for wrapping. A null list disables the wrap,
	 * but ordinary steps still move the pager.
	 */
	public final List cities;

	public CarouselArrowListener(MigrationDialogFragment fragment, List cities, int action) {
		this.action = action;
		this.fragment = fragment;
		this.cities = cities;
	}

	@Override
	public void onClick(View view) {
		ViewPager viewPager;
		Integer value;
		switch (action) {
			case 0:
				MigrationViews views = fragment.views;
				if (views != null) {
					viewPager = views.cityPager;
				} else {
					viewPager = null;
				}

				if (viewPager != null) {
					value = viewPager.getCurrentItem();
				} else {
					value = null;
				}

				// Example with 5 cities: from page 0 the left arrow jumps to page 4, and from page
				// 3 it moves to page 2.
				if (value != null && value == 0) {
					if (cities != null) {
						views = fragment.views;
						if (views != null) {
							viewPager = views.cityPager;
						} else {
							viewPager = null;
						}

						if (viewPager != null) {
							viewPager.setCurrentItem(cities.size() - 1);
						}
					}
				} else if (value != null) {
					views = fragment.views;
					if (views != null) {
						viewPager = views.cityPager;
					} else {
						viewPager = null;
					}

					if (viewPager != null) {
						viewPager.setCurrentItem(value - 1);
					}
				}

				AnalyticsManager.getInstance().logEvent("Migration_City_Carousel_Left");
				break;
			default:
				views = fragment.views;
				if (views != null) {
					viewPager = views.cityPager;
				} else {
					viewPager = null;
				}
				if (viewPager != null) {
					value = viewPager.getCurrentItem();
				} else {
					value = null;
				}

				// Wraps from the last index back to 0. With 5 cities, page 4 goes to 0 and page 2
				// goes to 3. Objects.equals compares the boxed values, so a null current item is
				// not unboxed.
				if (Objects.equals(value, cities != null ? cities.size() - 1 : null)) {
					views = fragment.views;
					if (views != null) {
						viewPager = views.cityPager;
					} else {
						viewPager = null;
					}

					if (viewPager != null) {
						viewPager.setCurrentItem(0);
					}
				} else if (value != null) {
					views = fragment.views;
					if (views != null) {
						viewPager = views.cityPager;
					} else {
						viewPager = null;
					}

					if (viewPager != null) {
						viewPager.setCurrentItem(value + 1);
					}
				}

				AnalyticsManager.getInstance().logEvent("Migration_City_Carousel_Right");
		}
	}


}
