package app.util;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.macedonia.R;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;

import callback.BenefitIdCallback;
import callback.FirestoreListListener;

/**
 * App-wide helpers: the signed-in user's purchased benefit and number formatting.
 */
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
                    // Matched ignoring case. Any match sets 102, and later items do not reset it.
                    if (("travel_" + appName + "_" + AD_FREE_SKU).equalsIgnoreCase(item)) benefitId = AD_FREE_BENEFIT_ID;
                }
                // An empty list gives 0.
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
        // Uses the default locale, so the grouping mark differs between devices.
        return NumberFormat.getIntegerInstance().format(count);
    }

    public static boolean isROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    // Notifications need a runtime permission from Android 13 on
    public static boolean hasNotificationPermission(Activity activity) {
        // Below Android 13, this is true without asking.
        return !isTiramisuOrLater() || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestNotificationPermission(Activity activity, int requestCode) {
        // Below Android 13 nothing is requested, so no permission result arrives.
        if (isTiramisuOrLater()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
        }
    }

    // Counts the denials under countKey; from the second on the system no longer asks, so the user
    // is sent to the app's system settings (messageId tells why).
    public static void showPermissionDeniedDialog(Activity activity, String countKey, int messageId) {
        SharedPreferences prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        int count = prefs.getInt(countKey, 0) + 1;
        // The count is stored and never reset here; the first denial only counts.
        prefs.edit().putInt(countKey, count).apply();
        if (count < 2) return;
        new AlertDialog.Builder(activity).setMessage(messageId)
                .setPositiveButton(R.string.nav_settings, (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(R.string.cancel_camel_case, (dialog, which) -> dialog.dismiss()).show();
    }

    // Shrinks the pressed view a little and back, then runs the action
    public static void pressAnimation(View view, Runnable action) {
        // The action runs about 200 ms later, after both halves. If another animate() on the view
        // cancels the animation, the action never runs.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(() ->
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).withEndAction(action));
    }

    // Starts an endless grow-and-shrink of the view (repeatMode as ValueAnimator's, duration in ms)
    public static ObjectAnimator createPulseAnimator(View view, int repeatMode, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
        animator.setDuration(duration);
        // Repeats forever; the caller must cancel the returned animator to stop it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(repeatMode);
        animator.start();
        return animator;
    }

    // ---- contribution forms: camera, storage and microphone permissions, picked media ----

    // Photos are read with READ_MEDIA_IMAGES from Android 13 on, before that with READ_EXTERNAL_STORAGE
    private static String storagePermission() {
        return isTiramisuOrLater() ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, storagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    // Asks for storage and camera together (the forms read both results)
    public static void requestStoragePermission(Activity activity, int requestCode) {
        // The result carries both entries, storage first and camera second.
        ActivityCompat.requestPermissions(activity, new String[]{storagePermission(), Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean hasAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAudioPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }

    // Denials are counted (and explained from the second on) from Android 10, where the system stops asking
    public static boolean shouldTrackPermissionDenial() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    // True when the picked file cannot be decoded as an image
    public static boolean isImageCorrupted(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: no bitmap is allocated, and only outWidth and outHeight are
        // filled.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // A stream that cannot be opened or read counts as corrupted.
            return true;
        }
        // A failed decode leaves a width or height of 0 or below, which also counts as corrupted.
        return options.outWidth <= 0 || options.outHeight <= 0;
    }
}
