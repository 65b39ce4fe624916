/*
 * PagerAdapter that inflates one page per City in the list and shows the city's image and name.
 * The root view of each page is itself the key object returned by instantiateItem. That is why
 * isViewFromObject compares the view and the object directly, and why destroyItem casts the object
 * back to a View to remove it.
 */
package migration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import uk.co.mxdata.bostonsubway.R;

// Adapter for ViewPager
public final class CityPagerAdapter extends PagerAdapter {

	/**
	 * Raw list whose elements must be City objects, since instantiateItem casts each one.
	 */
	public final List cities;
	public final Context context;

	public CityPagerAdapter(final List cities, Context context) {
		this.cities = cities;
		this.context = context;
	}

	public int getCount() {
		return cities.size();
	}

	public boolean isViewFromObject(@NotNull final View view, @NotNull final Object object) {

		return Objects.equals(view, object);
	}

	@NotNull
	public Object instantiateItem(@NotNull ViewGroup container, int position) {

		City city = (City) cities.get(position);
		// attachToRoot is false because the view is added to the container explicitly below.
		View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_migration_viewpager, container, false);
		ImageView imageView = itemView.findViewById(R.id.migration_city_image);
		TextView textView = itemView.findViewById(R.id.migration_city_name);
		imageView.setImageResource(city.image);
		textView.setText(city.name);
		container.addView(itemView);
		return itemView;
	}

	public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {

		container.removeView((View) object);
	}
}
