// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loading reports onAdLoaded; showing shows
// nothing and reports the ad opened and closed, so the caller's flow goes on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            // No unit id reports a failure; the SDK's loadAd throws IllegalStateException.
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id must be set.", "com.google.android.gms.ads"));
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (adListener == null) return;
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }
}
