// Stand-in for Google Play Billing's BillingClient: a store with this app's catalogue that answers unpaid.
// The purchase flow ends without a purchase; only a test's own completePurchase call makes one succeed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    /** The store's catalogue: the in-app products listed for this app, with their prices. */
    static final Map<String, String> CATALOGUE = Collections.singletonMap("com.seltavik.cg.premium.adfree", "€2.99");
    /** The purchases the device's store account owns (by the app's context: one account a device). */
    private static final Map<Context, List<Purchase>> OWNED = new WeakHashMap<>();
    private static BillingClient lastFlowClient;
    private static String lastFlowSku;

    private final List<Purchase> owned;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        synchronized (OWNED) {
            owned = OWNED.computeIfAbsent(context.getApplicationContext(), c -> new CopyOnWriteArrayList<>());
        }
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (CATALOGUE.containsKey(sku)) found.add(new SkuDetails(sku, params.type, CATALOGUE.get(sku)));
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(ready ? 0 : -1, ""), found));
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
        // The type is ignored and every owned purchase is listed, where Play Billing lists only
        // purchases of that type.
        List<Purchase> list = new ArrayList<>(owned);
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(ready ? 0 : -1, ""), list));
    }

    /** Opens the purchase flow; no payment can be made here, so it ends as cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(-1, "Service disconnected");
        lastFlowClient = this;
        lastFlowSku = params.skuDetails.getSku();
        post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User cancelled"), null));
        return new BillingResult(0, "");
    }

    /**
     * Answers OK even when the client is not ready; Play Billing then reports the service
     * disconnected.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(0, "")));
    }

    /** For tests only: pays for the product of the last purchase flow and tells that flow's listener. */
    public static Purchase completePurchase() {
        Purchase purchase = new Purchase(lastFlowSku, UUID.randomUUID().toString());
        BillingClient client = lastFlowClient;
        client.owned.add(purchase);
        post(() -> client.listener.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(purchase)));
        return purchase;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, where Play Billing's build throws.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
