// App-wide helpers: the signed-in user's purchased benefit and number formatting.
package app.util;

import android.app.Activity;

import com.seltavik.cg.macedonia.R;

import java.text.NumberFormat;
import java.util.ArrayList;

import callback.BenefitIdCallback;
import callback.FirestoreListListener;

public class AppHelper {
    // Benefit of the ad-free purchase (as PremiumActivity numbers it)
    public static final int AD_FREE_BENEFIT_ID = 102;
    private static final String AD_FREE_SKU = "com.seltavik.cg.premium.adfree";

    // Reads the user's purchases stored in Firestore (FirebaseUserUtils' in-app details, entries
    // "travel_<app name>_<sku>") and answers the benefit they give: onSuccess(102) for the ad-free
    // purchase, onSuccess(0) when nothing was bought, onFailure() when they could not be read.
    public static void loadPurchaseBenefits(Activity activity, BenefitIdCallback callback) {
        String appName = activity.getString(R.string.app_name);
        FirebaseUserUtils.fetchInAppDetails(appName, new FirestoreListListener() {
            @Override
            public void onSuccess(ArrayList<String> list) {
                int benefitId = 0;
                for (String item : list) {
                    if (("travel_" + appName + "_" + AD_FREE_SKU).equalsIgnoreCase(item)) benefitId = AD_FREE_BENEFIT_ID;
                }
                callback.onSuccess(benefitId);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    // 10500 -> "10,500" (grouped as the device's locale groups digits)
    public static String formatCount(int count) {
        return NumberFormat.getIntegerInstance().format(count);
    }
}
