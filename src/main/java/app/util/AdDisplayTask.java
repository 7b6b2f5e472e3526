/*
 * Loads or shows an interstitial on the main thread. The background step does nothing, so all work
 * happens in onPostExecute. A task with load true builds a request and starts loading a new ad
 * into the shared static field. A task with load false shows that ad only once it has loaded, then
 * drops it so it cannot be shown twice.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltavik.cg.macedonia.R;

/**
 * The flyer's ad through the ads SDK: the flyer's start (load = true) loads an interstitial, its
 * pause shows the loaded one; nothing for premium users.
 */
public class AdDisplayTask extends AsyncTask<Void, Void, Void> {
    private static InterstitialAd interstitialAd;
    private final Activity activity;
    private final boolean load;

    public AdDisplayTask(Activity activity, boolean load) {
        this.activity = activity;
        this.load = load;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        SharedPreferences prefs = activity.getSharedPreferences("myPref", Activity.MODE_PRIVATE);
        // With the is_premium_ad flag set, neither load nor show does anything.
        if (prefs.getBoolean("is_premium_ad", false)) return;
        if (load) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (prefs.getBoolean("is_ad_non_personalized", false)) {
                Bundle extras = new Bundle();
                // An npa extra of "1" asks the ad network for non-personalized ads.
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            // Replaces any earlier ad that was never shown.
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.adMobInterstitialId));
            interstitialAd.loadAd(builder.build());
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd = null;
        }
    }
}
