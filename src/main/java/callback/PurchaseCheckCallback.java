package callback;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchases the store account owns, or a failure to read them.
 */
public interface PurchaseCheckCallback {
    /**
     * Gets the purchases the store account owns; onFailure when they couldn't be read.
     */
    void onPurchasesLoaded(List<Purchase> list);
    void onFailure();
}
