// Stand-in for Google Play Billing's SkuDetails: a catalogue product and its price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type, price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return price;
    }

    public String getIntroductoryPrice() {
        return "";
    }
}
