package subscription;

import java.util.ArrayList;

public interface PurchasesCallback {
    /**
     * details holds ProductDetails; PurchasesCallbackImpl reads only the first element.
     */
    void onPurchasesUpdated(ArrayList details);

    void onQueryError();
}
