/*
 * Animator listener that starts a store purchase flow when its animation starts, so the flow opens
 * with the animation. Subscription products go through the subscription branch, and all other
 * types are bought as one-time products. The end, cancel and repeat callbacks do nothing.
 */
package subscription;

import android.animation.Animator;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;

import com.android.billingclient.api.ProductDetails;

/**
 * Holds the activity, product and payload for use once the animation starts.
 */
public final class PurchaseStartListener implements Animator.AnimatorListener {
    public final Activity activity;
    public final ProductDetails sku;
    /**
     * Passed unchanged to every launchPurchaseFlow call.
     */
    public final String developerPayload;

    public PurchaseStartListener(FragmentActivity fragmentActivity, ProductDetails skuDetails, String developerPayload) {
        this.activity = fragmentActivity;
        this.sku = skuDetails;
        this.developerPayload = developerPayload;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Needs BillingManager.init to have run, since billingClient is used without a null check.
        BillingManager instance = BillingManager.getInstance();
        ProductDetails skuDetails = this.sku;
        String type = skuDetails.getProductType();
        // Case is ignored, so "SUBS" also counts as a subscription.
        if ("subs".equalsIgnoreCase(type)) {
            Logger.debug("d", "makeSubPurchase sku[" + skuDetails + "] ");
            // When a purchase already exists, the getPurchaseToken() value of the first one goes to the
            // subscription flow; otherwise null.
            if (instance.purchases.size() > 0) {
                instance.billingClient.launchPurchaseFlow(this.activity, skuDetails, this.developerPayload, ((Purchase) instance.purchases.get(0)).getPurchaseToken());
            } else {
                instance.billingClient.launchPurchaseFlow(this.activity, skuDetails, this.developerPayload, null);
            }
        } else {
            // One-time products always pass a null token, whatever purchases exist.
            Logger.debug("d", "makeIapPurchase sku[" + skuDetails + "] ");
            instance.billingClient.launchPurchaseFlow(this.activity, skuDetails, this.developerPayload, null);
        }
    }
}
