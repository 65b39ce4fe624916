/*
 * Process-wide holder of billing state: one shared instance owns the billing connection, the
 * current purchase list and a synchronized set of media callback listeners. init must run before
 * any method that reads billingClient, because it creates the connection from the decoded key and
 * a Metadata listener built around this instance. The purchases list answers whether a
 * subscription is held, what period it has, whether a product ID is owned and what paid state
 * analytics records. Product queries are wrapped in a ProductQueryTask and passed to the
 * connection's runWhenConnected, with results going to a ProductQueryHandler.
 */
package subscription;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import billing.BillingConnection;

import com.android.billingclient.api.Purchase;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.app.HomeActivity;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import purchase.Metadata;
import welcome.WelcomeEvent;

public final class BillingManager {
    /**
     * Shared instance, created lazily by getInstance and reused by init and by every static
     * caller.
     */
    public static BillingManager instance = null;
    public static String lastSku = "";
    /**
     * Static so a saved Bundle outlives any one screen.
     */
    public static Bundle savedBundle = null;
    public BillingConnection billingClient;
    /**
     * Set to 1 here and to 2 once init has built a connection.
     */
    public int connectionState = 1;
    /**
     * Synchronized list, but addListener and removeListener also lock on it so each check and
     * change happens as one step.
     */
    public final List listeners = Collections.synchronizedList(new ArrayList());
    /**
     * Built with this instance and handed to every BillingConnection that init creates.
     */
    public final Metadata purchasesListener = new Metadata(this);
    /**
     * Starts empty, so queries made before any purchases are set return false, null or the "ads"
     * paid state.
     */
    public List purchases = new ArrayList();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static void init(Context context, String encodedKey) {
        BillingManager manager = getInstance();
        // The key arrives Base64-encoded (DEFAULT flags) and is turned back into a UTF-8 string
        // before the connection gets it.
        byte[] decoded = Base64.decode(encodedKey, 0);
        Charset charset = StandardCharsets.UTF_8;
        // A second init ends the old connection before replacing it, so only one connection stays
        // open.
        if (manager.billingClient != null) {
            manager.billingClient.endConnection();
        }
        manager.billingClient = new BillingConnection(context, manager.purchasesListener, new String(decoded, charset));
        manager.connectionState = 2;
    }

    public static void openSubManageScreen(FragmentActivity fragmentActivity) {
        Logger.debug("d", "openSubManageScreen");
        // Opens the store's subscription management page through a plain VIEW intent, so whichever
        // app handles that address shows it.
        fragmentActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions")));
    }

    /**
     * Adding a listener already present does nothing, so a listener is never called twice per
     * event.
     */
    public final void addListener(MediaCallbacks mediaCallbacks) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(mediaCallbacks)) {
                this.listeners.add(mediaCallbacks);
            }
        }
    }

    /**
     * Needs init to have run; a null billingClient throws here.
     */
    public final void logMessage(String message) {
        this.billingClient.logMessage(message);
    }

    /**
     * Walks every product of every purchase and returns true at the first ID in the subscription
     * list. Products outside it, such as lifetime or one-time IDs, never count, so a purchase
     * holding only "remove_ads" returns false.
     */
    public final boolean hasSubscription() {
        Iterator iterator = this.purchases.iterator();
        while (iterator.hasNext()) {
            Iterator productIterator = ((Purchase) iterator.next()).getProducts().iterator();
            while (productIterator.hasNext()) {
                String product = (String) productIterator.next();
                if (product != null && (product.equals("standard_monthly") || product.equals("standard_quarterly") || product.equals("standard_annually") || product.equals("v2_monthly") || product.equals("melvovio_annual") || product.equals("melvovio_monthly") || product.equals("melvovio") || product.equals("v2_annual") || product.equals("melvovio_annual") || product.equals("standard_weekly") || product.equals("ads_only_yearly"))) {
                    return true;
                }
            }
        }
        return false;
    }

    public final List getPurchases() {
        return this.purchases;
    }

    /**
     * The first product, in purchase order, that matches a known ID decides the result; unknown
     * IDs are skipped. For products ["tube_exits"] the answer is "gifted", for ["v2_annual"] it is
     * "yearly", and with no match or no purchases it is null.
     */
    public final String getSubscriptionPeriod() {
        for (Purchase purchase : (List<Purchase>) this.purchases) {
            if (purchase.getProducts().size() > 0) {
                Iterator iterator = purchase.getProducts().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    String product = (String) iterator.next();
                    if (product != null) {
                        if (product.equals("standard_weekly")) {
                            return "weekly";
                        }
                        if (product.equals("standard_monthly") || product.equals("v2_monthly") || product.equals("melvovio_monthly")) {
                            return "monthly";
                        }
                        if (product.equals("standard_quarterly")) {
                            return "quarterly";
                        }
                        if (product.equals("standard_annually") || product.equals("v2_annual") || product.equals("melvovio_annual") || product.equals("melvovio_annual") || product.equals("ads_only_yearly")) {
                            return "yearly";
                        }
                        if (product.equals("lifetime_subscription") || product.equals("lifetime_migrated")) {
                            return "lifetime";
                        }
                        if (product.equals("remove_ads") || product.equals("first_last") || product.equals("tube_exits") || product.equals("lifetime_saver") || product.equals("discount_lifetime_saver")) {
                            return "gifted";
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * subs and oneTimes are product ID lists; their sizes are only logged here, and oneTimes goes
     * to the result handler.
     */
    public final void queryAvailableProducts(PurchasesCallback purchasesCallback, ArrayList subs, ArrayList oneTimes) {
        Logger.debug("d", "getListOfAvailableSubscriptions subs[" + subs.size() + "] oneTimes[" + oneTimes.size() + "]");
        // The error path reads the callback through this weak reference and skips it if it has
        // already been collected.
        WeakReference weakReference = new WeakReference(purchasesCallback);
        BillingConnection connection = this.billingClient;
        // Without init there is no connection, so the query fails at once rather than waiting.
        if (connection == null) {
            if (weakReference.get() != null) {
                ((PurchasesCallback) weakReference.get()).onQueryError();
                return;
            }
            return;
        }
        // Empty list that the query task fills with product details.
        ArrayList details = new ArrayList();
        ProductQueryHandler resultHandler = new ProductQueryHandler(this, oneTimes, purchasesCallback, weakReference);
        connection.runWhenConnected(new ProductQueryTask(connection, subs, details, resultHandler, 8));
    }

    /**
     * Reports the first product of the combined purchase list as paid state, or "ads" when there
     * are no purchases.
     */
    public final void logWelcomeCompleted(WelcomeEvent welcomeEvent) {
        ArrayList products = new ArrayList();
        for (Purchase purchase : (List<Purchase>) this.purchases) {
            products.addAll(purchase.getProducts());
        }
        if (products.size() > 0) {
            String product = (String) products.get(0);
            // Type 8 sets the Paid_State user property; every other type logs a Welcome_Completed
            // event with a paid_state parameter.
            switch (welcomeEvent.type) {
                case 8:
                    int count = HomeActivity.instanceCount;
                    AnalyticsManager.getInstance().updateUserProperty("Paid_State", product);
                    return;
                default:
                    AnalyticsManager.getInstance().logEvent("Welcome_Completed", "paid_state", product);
                    return;
            }
        } else {
            switch (welcomeEvent.type) {
                case 8:
                    int count = HomeActivity.instanceCount;
                    AnalyticsManager.getInstance().updateUserProperty("Paid_State", "ads");
                    return;
                default:
                    AnalyticsManager.getInstance().logEvent("Welcome_Completed", "paid_state", "ads");
                    return;
            }
        }
    }

    /**
     * Looks in the connection's own purchase list first, then in this instance's list; a null list
     * here gives false. Needs init, since billingClient is read directly.
     */
    public final boolean containsSku(String sku) {
        Iterator iterator = this.billingClient.purchases.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                List<Purchase> list = this.purchases;
                if (list == null) {
                    return false;
                }
                for (Purchase purchase : list) {
                    if (purchase.getProducts().contains(sku)) {
                        return true;
                    }
                }
                return false;
            } else if (((Purchase) iterator.next()).getProducts().contains(sku)) {
                return true;
            }
        }
    }

    public final boolean hasPurchases() {
        return this.purchases.size() > 0;
    }

    /**
     * Removing an absent listener does nothing.
     */
    public final void removeListener(MediaCallbacks mediaCallbacks) {
        synchronized (this.listeners) {
            if (this.listeners.contains(mediaCallbacks)) {
                this.listeners.remove(mediaCallbacks);
            }
        }
    }
}
