/*
 * Runs the subscription paywall inside a Robolectric HomeActivity against the test BillingClient,
 * which connects at once, lists local products and ends every purchase flow USER_CANCELED. Each
 * test starts from cleared billing and ad state and advances the main looper so posted billing
 * callbacks and paywall work run. The tests check the paywall's layout, carousel and terms link.
 * They also check that a cancelled flow or an unsigned purchase leaves the ad banner in place, and
 * that a purchase signed with the key given to BillingManager removes it.
 */
package subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.advertising.AdManager;
import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.subscription.library.SubscriptionTermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testing.Await;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private HomeActivity activity;

    @Before
    public void start() {
        // Runs first so billing, ad, onboarding and remote-config state left in the process by an
        // earlier test cannot reach the new activity.
        MoneyState.reset();
        // Lottie reads its animations on the calling thread
        LottieTask.EXECUTOR = Runnable::run;
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Work posted during setup waits on Robolectric's paused main looper until it is idled
        // here.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paywallLoadsThenCarouselTurnsAndTermsOpen() throws Exception {
        SubscriptionFragment paywall = openPaywall();
        View view = paywall.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.subscription_main).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.subscription_intro).getVisibility());
        // Two subscriptions and remove_ads, from the billing stand-in's product list
        assertEquals(3, ((LinearLayout) view.findViewById(R.id.subscription_products)).getChildCount());
        UpsellDialogFragment upsell = (UpsellDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("n");
        assertEquals(View.VISIBLE, upsell.requireView().findViewById(R.id.upsell_close).getVisibility());

        // The carousel turns by itself on its timer thread (a java.util.Timer, on the real clock)
        int page = paywall.currentPage;
        // Await polls for up to 30 s of wall time and idles the looper 10 ms on each pass, so the
        // Timer thread's page change can land.
        Await.until(() -> paywall.currentPage != page);
        assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("Sub_PurchaseScreen_FeatureDetails"));

        TextView terms = view.findViewById(R.id.subscription_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), TermsSpan.class)[0].onClick(terms);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionTermsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void buyingIsCancelledAndUnsignedPurchasesAreRefused() {
        SubscriptionFragment paywall = openPaywall();
        ((LinearLayout) paywall.requireView().findViewById(R.id.subscription_products)).getChildAt(0).performClick();
        // The test BillingClient posts USER_CANCELED for a launched flow to the main looper, and
        // advancing it a second delivers that result before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(BillingManager.getInstance().hasPurchases());

        // Without the maker's key no purchase passes the signature check
        BillingClient.addTestPurchase("remove_ads");
        // addTestPurchase posts the purchase to each ready client's listener, so the looper must
        // run before BillingManager can see it and refuse it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(BillingManager.getInstance().hasPurchases());
        assertFalse(AdManager.isAdsRemoved());
        assertNotNull(activity.findViewById(R.id.ad_banner));
    }

    @Test
    public void signedRemoveAdsPurchaseRemovesTheAds() throws Exception {
        // The generated public key goes to BillingManager before the purchase is added, so the
        // signature can be checked when the purchase arrives.
        MoneyState.addSignedPurchase(activity, "remove_ads");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(BillingManager.getInstance().hasPurchases());
        assertEquals("gifted", BillingManager.getInstance().getSubscriptionPeriod());
        assertTrue(AdManager.isAdsRemoved());
        assertNull(activity.findViewById(R.id.ad_banner));
        // A second HomeActivity built after the purchase also has no banner, so the removal is not
        // tied to the activity that saw the purchase.
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(restarted.findViewById(R.id.ad_banner));
    }

    /** Opens the upsell as the debug menu does and lets its loading animation finish. */
    private SubscriptionFragment openPaywall() {
        UpsellLauncher.getInstance().showUpsell(activity, 0, 0, "Debug");
        ShadowLooper.idleMainLooper();
        UpsellDialogFragment upsell = (UpsellDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("n");
        // Takes the upsell's first child fragment as the paywall; any other first child fails the
        // cast.
        SubscriptionFragment paywall = (SubscriptionFragment) upsell.getChildFragmentManager().getFragments().get(0);
        // Moves the main looper's clock five seconds ahead and runs each task posted with a delay
        // up to then.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return paywall;
    }
}
