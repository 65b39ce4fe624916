/*
 * Holds references to the migration dialog's views, each looked up once by id under a given root
 * view when the object is built, so callers use fields instead of repeated lookups.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import uk.co.mxdata.bostonsubway.R;

/**
 * The views of the migration dialog (layout dialog_migration).
 */
public final class MigrationViews {
    public final ViewPager cityPager;
    public final LinearLayout container;
    public final View aboutDetails;
    public final View instructionsView;
    public final ImageView aboutArrow;
    public final ImageView instructionsArrow;

    /**
     * The root must contain the dialog layout, because findViewById returns null for an id it
     * cannot find and that field then stays null.
     */
    public MigrationViews(View root) {
        this.cityPager = root.findViewById(R.id.migration_city_pager);
        this.container = root.findViewById(R.id.migration_container);
        this.aboutDetails = root.findViewById(R.id.migration_about_details);
        this.instructionsView = root.findViewById(R.id.migration_instructions);
        this.aboutArrow = root.findViewById(R.id.migration_about_arrow);
        this.instructionsArrow = root.findViewById(R.id.migration_instructions_arrow);
    }
}
