/*
 * Receives the owned in-app purchases read by PremiumActivity.restorePurchases and finishes a
 * restore for the activity it holds. A non-null list is saved to Firestore; if any purchased entry
 * carries the ad-free SKU the activity unlocks premium, otherwise the user is told there is
 * nothing to restore. Toasts and the unlock are posted to the activity's UI thread, since the
 * callback can arrive off it.
 */
package com.seltavik.cg.activity;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;

import java.util.List;

import callback.PurchaseCheckCallback;

class RestoreCallback implements PurchaseCheckCallback {
    final PremiumActivity activity;

    @Override
    public void onPurchasesLoaded(List<Purchase> list) {
        if (list != null) {
            activity.saveRestoredPurchases(list);
        }

        if (hasAdFreePurchase(list)) {
            activity.runOnUiThread(() -> notifyRestoreSuccessToast());
        } else {
            activity.runOnUiThread(() -> notifyNoPurchaseToRestore());
        }
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(() -> notifyNoPurchaseToRestore());
    }

    /**
     * Entries that are null, not PURCHASED (state 1) or have no SKU list are skipped; every SKU of
     * the rest is compared case-insensitively, so a pending ad-free purchase returns false.
     */
    private static boolean hasAdFreePurchase(List<Purchase> list) {
        if (list == null) {
            return false;
        }
        for (Purchase purchase : list) {
            if (purchase == null || purchase.getPurchaseState() != 1 || purchase.getSkus() == null) {
                continue;
            }
            for (String sku : purchase.getSkus()) {
                if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void notifyNoPurchaseToRestore() {
        AppUtils.showToast(activity, activity.getString(R.string.inapp_no_purchase_to_restore_msg), Toast.LENGTH_LONG);
    }

    /**
     * unlockPremium relaunches CheckSDCard and finishes the activity.
     */
    private void notifyRestoreSuccessToast() {
        AppUtils.showToast(activity, activity.getString(R.string.setting_restored_), Toast.LENGTH_LONG);
        activity.unlockPremium();
    }

    private void notifyRestoreSuccessUi() {
        AppUtils.showToast(activity, activity.getString(R.string.setting_restored_), Toast.LENGTH_LONG);
        activity.unlockPremium();
    }

    RestoreCallback(PremiumActivity premiumActivity) {
        this.activity = premiumActivity;
    }
}
