// Stand-in for Google's User Messaging Platform entry point: the consent information, and the consent form,
// which is never required here, so it is dismissed at once without an error.
package ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError formError); }

    public static ConsentInformation getConsentInformation(Context context) { return ConsentInformation.INSTANCE; }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        // This never shows a form, while UMP shows one when consent is required.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
