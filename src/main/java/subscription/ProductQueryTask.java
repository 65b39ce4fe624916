package subscription;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;

import billing.BillingConnection;

/**
 * Product query step, run once the billing connection is up. Kind 8 asks for the subscription
 * details, appends them to details and hands both to the handler.
 */
public final class ProductQueryTask implements Runnable {
    public final BillingConnection connection;
    public final ArrayList<String> subs;
    public final ArrayList details;
    public final ProductQueryHandler handler;
    public final int kind;

    public ProductQueryTask(BillingConnection connection, ArrayList<String> subs, ArrayList details, ProductQueryHandler handler, int kind) {
        this.connection = connection;
        this.subs = subs;
        this.details = details;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 8:
                this.connection.queryProductDetails(BillingClient.ProductType.SUBS, this.subs, (result, list) -> {
                    if (list != null) {
                        this.details.addAll(list);
                    }
                    this.handler.onSubsLoaded(result, this.details);
                });
                return;
            default:
                return;
        }
    }
}
