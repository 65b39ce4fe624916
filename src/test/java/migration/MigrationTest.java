/*
 * Tests the migration popup. shouldShowUpsell combines the phase, a status value, the subscription
 * found in BillingManager's purchases, the last popup name stored in the Migration preferences and
 * a remote trigger value. The phase is forced through debugPhase in the unit test and comes from
 * the remote melvovio_migration_phase value in the UI tests. The UI tests start HomeActivity in
 * phase 1 and find MigrationDialogFragment by its tag. They check that the city carousel wraps at
 * both ends, that the about and instructions sections open one at a time, that Get the app opens a
 * store page, and that Remind later replaces the popup with another fragment.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import subscription.BillingManager;
import subscription.MoneyState;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Before
    @After
    public void reset() {
        MoneyState.reset();
    }

    @Test
    public void phaseAndStatusDecideThePopup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MigrationManager manager = new MigrationManager();
        // Status stays at 1 for the whole test, while the phase, purchases and stored popup name
        // change.
        manager.status = 1;
        manager.debugPhase = MigrationPhase.PHASE_0;
        // In phase 0 a free user is not asked; in phase 1 they are.
        assertFalse(manager.shouldShowUpsell(context));
        manager.debugPhase = MigrationPhase.PHASE_1;
        assertTrue(manager.shouldShowUpsell(context));

        // A yearly subscriber is asked from phase 2, a monthly one from phase 3
        own("standard_annually");
        // In phase 1 a yearly subscriber is not asked.
        assertFalse(manager.shouldShowUpsell(context));
        manager.debugPhase = MigrationPhase.PHASE_2;
        assertTrue(manager.shouldShowUpsell(context));
        own("standard_monthly");
        // Switching the purchase to monthly in phase 2 turns the popup off again.
        assertFalse(manager.shouldShowUpsell(context));
        manager.debugPhase = MigrationPhase.PHASE_3;
        assertTrue(manager.shouldShowUpsell(context));

        // Once shown, not again; in phase 4 again for a new remote trigger only
        context.getSharedPreferences("Migration", 0).edit().putString("LastPopupName", "monthly").commit();
        // With LastPopupName recorded, phase 3 refuses even for the monthly subscriber who was
        // asked just before.
        assertFalse(manager.shouldShowUpsell(context));
        manager.debugPhase = MigrationPhase.PHASE_4;
        assertFalse(manager.shouldShowUpsell(context));
        MoneyState.remote("melvovio_migration_popup_trigger", "spring");
        // The trigger is seen without making a new manager, so the remote value is read when
        // shouldShowUpsell runs.
        assertTrue(manager.shouldShowUpsell(context));
        manager.debugPhase = MigrationPhase.PHASE_5;
        // Phase 5 refuses even with the trigger set.
        assertFalse(manager.shouldShowUpsell(context));
    }

    @Test
    public void popupShowsOnceWithWrappingCarouselAndAccordion() throws Exception {
        // The phase is set as a Long remote value before the activity is built, so the popup comes
        // up during start.
        MoneyState.remote("melvovio_migration_phase", 1L);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MigrationDialogFragment popup = popup(activity);
        assertNotNull(popup);
        View view = popup.requireView();

        // Jumping to page 0 without smooth scrolling gives the arrows a known starting page.
        popup.views.cityPager.setCurrentItem(0, false);
        view.findViewById(R.id.migration_arrow_left).performClick();
        // Left from page 0 wraps to page 3, and right from there wraps back to 0.
        assertEquals(3, popup.views.cityPager.getCurrentItem());
        view.findViewById(R.id.migration_arrow_right).performClick();
        assertEquals(0, popup.views.cityPager.getCurrentItem());

        view.findViewById(R.id.migration_about_header).performClick();
        assertEquals(View.VISIBLE, popup.views.aboutDetails.getVisibility());
        view.findViewById(R.id.migration_instructions_header).performClick();
        // Opening the instructions closes the about section.
        assertEquals(View.GONE, popup.views.aboutDetails.getVisibility());
        assertEquals(View.VISIBLE, popup.views.instructionsView.getVisibility());
        // A second click on the open header closes it.
        view.findViewById(R.id.migration_instructions_header).performClick();
        assertEquals(View.GONE, popup.views.instructionsView.getVisibility());

        popup.dismiss();
        // A new activity finds no popup, so the record that it was shown outlives the activity
        // that showed it.
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(popup(restarted));
    }

    @Test
    public void getTheAppOpensItsStorePageWhenItIsAbsent() throws Exception {
        MoneyState.remote("melvovio_migration_phase", 1L);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        popup(activity).requireView().findViewById(R.id.migration_get_app).performClick();
        // getNextStartedActivity returns the intent the activity tried to start; here it is a
        // market: view of the store listing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.melvovio.global", started.getDataString());
    }

    @Test
    public void remindLaterOffersTheUpsellToAFreeUser() throws Exception {
        MoneyState.remote("melvovio_migration_phase", 1L);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        popup(activity).requireView().findViewById(R.id.migration_remind_later).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(popup(activity));
        // The fragment offered after Remind later is found by its tag "n".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("n"));
    }

    private static MigrationDialogFragment popup(HomeActivity activity) {
        // Fragment transactions commit asynchronously, so the looper is drained before the lookup.
        ShadowLooper.idleMainLooper();
        return (MigrationDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MigrationDialogFragment.TAG);
    }

    private static void own(String productId) throws Exception {
        // Replaces the purchase list with a single purchase of the given product; the second
        // Purchase argument is the signature, empty here.
        BillingManager.getInstance().purchases = Collections.singletonList(new Purchase("{\"productIds\":[\"" + productId + "\"]}", ""));
    }
}
