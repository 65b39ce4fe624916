/*
 * Builds the migration dialog from its layout: a pager of four fixed cities, listeners for the
 * arrows, section headers and buttons, and a timer that advances the carousel. views lives from
 * onCreateView to onDestroyView, and the timer's runnable checks it for null before turning the
 * pager.
 */
package migration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.transition.AutoTransition;

import java.util.Arrays;
import java.util.List;

import binding.MigrationViews;
import uk.co.mxdata.bostonsubway.R;

/**
 * The migration popup: a carousel of the cities the Melvovio app covers (turning by itself every
 * 2.5 s), About and Instructions sections that open one at a time, "Get Melvovio" and "Remind
 * me later".
 */
public final class MigrationDialogFragment extends DialogFragment {
    public static final String TAG = "MigrationDialogFragment";

    public MigrationViews views;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so that onDestroyView can remove the same instance from the handler.
     */
    public Runnable autoScrollRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_migration, container, false);
        this.views = new MigrationViews(view);
        List<City> cities = Arrays.asList(
                new City(getString(R.string.migration_city_boston), R.drawable.migration_city_boston),
                new City(getString(R.string.migration_city_new_york), R.drawable.migration_city_new_york),
                new City(getString(R.string.migration_city_london), R.drawable.migration_city_london),
                new City(getString(R.string.migration_city_paris), R.drawable.migration_city_paris));
        this.views.cityPager.setAdapter(new CityPagerAdapter(cities, requireContext()));
        this.views.cityPager.addOnPageChangeListener(new CarouselPageListener(this));
        // The trailing number selects the listener's action: the left arrow gets 0 and the right
        // arrow 1. The same pattern tells apart the two headers and the two buttons.
        view.findViewById(R.id.migration_arrow_left).setOnClickListener(new CarouselArrowListener(this, cities, 0));
        view.findViewById(R.id.migration_arrow_right).setOnClickListener(new CarouselArrowListener(this, cities, 1));
        view.findViewById(R.id.migration_about_header).setOnClickListener(new ExpandToggleListener(this, new AutoTransition(), 0));
        view.findViewById(R.id.migration_instructions_header).setOnClickListener(new ExpandToggleListener(this, new AutoTransition(), 1));
        view.findViewById(R.id.migration_remind_later).setOnClickListener(new MigrationButtonListener(this, 0));
        view.findViewById(R.id.migration_get_app).setOnClickListener(new MigrationButtonListener(this, 1));
        // Each page change (CarouselPageListener) schedules the next turn.
        this.autoScrollRunnable = () -> {
            if (this.views != null) {
                // Wraps around: with four cities, page 3 goes back to 0.
                this.views.cityPager.setCurrentItem((this.views.cityPager.getCurrentItem() + 1) % cities.size());
            }
        };
        // Only the first turn is posted here, 2.5 s after the view is created.
        this.handler.postDelayed(this.autoScrollRunnable, 2500);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the dialog to the screen's width, while its height follows the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        // Removing the callback first stops further turns. Nulling views then makes any run
        // already under way a no-op.
        this.handler.removeCallbacks(this.autoScrollRunnable);
        this.views = null;
        super.onDestroyView();
    }
}
