/*
 * Turns the debug menu's free-trial query result or query error into a short toast. When the
 * fragment has no context, as happens once it is detached, the message is dropped silently.
 */
package app.debug;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Shows the result of the debug menu's free-trial check.
 */
public final class PurchaseOwner {
    public final Fragment fragment;

    public PurchaseOwner(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onFreeTrialResult(boolean hasFreeTrial) {
        toast(hasFreeTrial ? "Free trial available" : "No free trial");
    }

    public void onQueryError() {
        toast("Product query failed");
    }

    private void toast(String message) {
        Context context = this.fragment.getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
