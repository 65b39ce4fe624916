/*
 * Builds the debug menu as a flat run of header TextViews, buttons and text fields inside one
 * LinearLayout. refreshMenu throws the list away and rebuilds it from the seven section flags, so
 * a section only opens or closes on screen after a rebuild. Every header and row carries a
 * listener made with an int code, and that listener class does the actual work. The section flags
 * and refreshMenu are public, and a remote-config update also triggers a rebuild.
 */
package app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ads.ConsentManager;
import app.route.MainViewModel;
import remoteconfig.RemoteConfigListener;
import settings.AppSettings;
import uk.co.mxdata.bostonsubway.R;

/**
 * The debug menu: section headers that expand and collapse, and the rows of each section, each
 * wired to the click listener that does its job.
 */
public final class DebugMenuFragment extends Fragment implements RemoteConfigListener {

    public MainViewModel viewModel;
    /**
     * All flags start false, so a new fragment shows only the seven headers.
     */
    public boolean serverSectionExpanded;
    public boolean billingSectionExpanded;
    public boolean stagingSectionExpanded;
    public boolean adsSectionExpanded;
    public boolean remoteConfigSectionExpanded;
    public boolean analyticsSectionExpanded;
    public boolean miscSectionExpanded;
    public final ConsentManager consentManager = new ConsentManager();
    /**
     * Used only in the title of the analytics row that carries code 27.
     */
    public String testEventName = "Debug_Test_Event";
    /**
     * Null until onCreateView runs, and refreshMenu checks for that.
     */
    public LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_debug_menu, container, false);
        list = view.findViewById(R.id.debug_menu_list);
        // Scoped to the activity, so this is the same MainViewModel the activity and its other
        // fragments get.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // The first build must come after list is set above, or refreshMenu returns without
        // drawing.
        refreshMenu();
        return view;
    }

    @Override
    public void onConfigUpdated() {
        refreshMenu();
    }

    /** Rebuilds the rows from the sections' state. */
    public void refreshMenu() {
        // A config update can arrive before the view exists or after the fragment is detached; in
        // both cases the menu is left alone.
        if (list == null || getContext() == null) {
            return;
        }
        // Because every view is recreated, text typed in the staging fields goes back to its
        // defaults on each refresh.
        list.removeAllViews();
        // Only environment 2 reads as staging; any other value shows as production.
        header("Server (" + (AppSettings.environment == 2 ? "staging" : "production") + ")", 1);
        if (serverSectionExpanded) {
            row("Production server", new DebugMenuClickListener(this, 8));
            row("Staging server", new DebugMenuClickListener(this, 9));
            row("Sticky staging server", new DebugMenuClickListener(this, 10));
            row("Reset server status", new DebugMenuClickListener(this, 11));
            row("Send health check", new ActionClickListener(15));
            row("Server logging", new ActionClickListener(16));
        }
        header("Staging", 7);
        if (stagingSectionExpanded) {
            row("Reload map data from staging", new DebugMenuClickListener(this, 0));
            // The fields are added between the staging row above and the download row. The
            // listener gets the EditText views themselves, not their text.
            EditText name = field("boston");
            EditText platform = field("android");
            EditText version = field("4.1");
            row("Download bundle", new BundleDownloadClickListener(this, name, platform, version));
        }
        header("Billing", 2);
        if (billingSectionExpanded) {
            row("Free trial available?", new DebugMenuClickListener(this, 3));
            row("Show upsell", new DebugMenuClickListener(this, 4));
            row("Show free-trial upsell", new DebugMenuClickListener(this, 5));
            row("Manage subscriptions", new DebugMenuClickListener(this, 6));
            // Codes follow array order: remove_ads gets ActionClickListener 1 and
            // lifetime_subscription gets 6.
            String[] products = {"remove_ads", "first_last", "tube_exits", "lifetime_saver", "discount_lifetime_saver", "lifetime_subscription"};
            for (int i = 0; i < products.length; i++) {
                row("Log " + products[i], new ActionClickListener(i + 1));
            }
        }
        header("Ads", 12);
        if (adsSectionExpanded) {
            row("Ad log", new DebugMenuClickListener(this, 15));
            row("Reset consent", new DebugMenuClickListener(this, 16));
            row("Request consent", new DebugMenuClickListener(this, 17));
            row("Ad inspector", new DebugMenuClickListener(this, 18));
            row("Blended ads debug", new DebugMenuClickListener(this, 19));
            row("Test interstitial", new DebugMenuClickListener(this, 20));
            row("Clear ad test mode", new ActionClickListener(7));
            row("Ad test mode off", new ActionClickListener(8));
            row("Ad id warnings", new ActionClickListener(9));
        }
        header("Remote config", 23);
        if (remoteConfigSectionExpanded) {
            row("Fetch", new DebugMenuClickListener(this, 24));
            row("Fetch and refresh", new DebugMenuClickListener(this, 25));
            row("Remote config debug", new ActionClickListener(10));
            row("Feature test on", new ActionClickListener(11));
            row("Feature test off", new ActionClickListener(12));
        }
        header("Analytics", 26);
        if (analyticsSectionExpanded) {
            row("Tracking off", new DebugMenuClickListener(this, 13));
            row("Tracking on", new DebugMenuClickListener(this, 14));
            row("Send " + testEventName, new DebugMenuClickListener(this, 27));
            row("Analytics debug", new ActionClickListener(14));
            row("Debug logging", new ActionClickListener(13));
            row("Verbose logging", new ActionClickListener(18));
        }
        header("Misc", 29);
        if (miscSectionExpanded) {
            row("Onboarding", new DebugMenuClickListener(this, 22));
            row("Onboarding (alternative)", new DebugMenuClickListener(this, 28));
            row("Delete messaging token", new ActionClickListener(17));
            row("StrictMode", new ActionClickListener(19));
            row("Fake locale", new ActionClickListener(22));
            row("Test crash", new ActionClickListener(20));
        }
    }

    /**
     * The header codes 1, 7, 2, 12, 23, 26 and 29 match no row code given to
     * DebugMenuClickListener, so one listener class can tell headers from rows.
     */
    private void header(String title, int code) {
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setTextAppearance(R.style.DebugMenuHeader);
        header.setOnClickListener(new DebugMenuClickListener(this, code));
        list.addView(header);
    }

    /**
     * setAllCaps(false) keeps titles such as product ids in the case written here.
     */
    private void row(String title, View.OnClickListener listener) {
        Button row = new Button(getContext());
        row.setText(title);
        row.setAllCaps(false);
        row.setOnClickListener(listener);
        list.addView(row);
    }

    /**
     * The field is added to list immediately, so it appears where the call sits in refreshMenu's
     * order.
     */
    private EditText field(String text) {
        EditText field = new EditText(getContext());
        field.setText(text);
        list.addView(field);
        return field;
    }
}
