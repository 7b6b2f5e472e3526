// Stand-in for Google's User Messaging Platform ConsentInformation: the consent status, which an info
// update sets to "not required" at once (no consent form is ever needed here).
package ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }
    public interface OnConsentInfoUpdateFailureListener { void onConsentInfoUpdateFailure(FormError formError); }

    // consent status: 0 unknown, 1 not required, 2 required, 3 obtained
    public static final int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    static final ConsentInformation INSTANCE = new ConsentInformation();
    private int status = UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // This is always "not required" and never calls onFailure, while UMP asks its server and
        // may answer "required".
        status = NOT_REQUIRED;
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() { return status; }

    public boolean canRequestAds() { return status == NOT_REQUIRED || status == OBTAINED; }
}
