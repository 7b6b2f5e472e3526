/*
 * Static helpers around the user signed in to Firebase Authentication and that user's Firestore
 * documents under user_detail/<uid>. Each operation first reads the current user. With none, the
 * lookups answer null or false, and the writes report a failure or do nothing. Account deletion
 * spans two calls: markAccountDeleted writes profile/account_status, which checkUserDeleted reads
 * back, and deleteAccount removes the auth user and then its other documents in one batch.
 * Purchases are kept in inapp_purchases/<app name> by storeInAppDetails and read back by
 * fetchInAppDetails. Firestore answers arrive later, on completion listeners, never as return
 * values.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.seltavik.cg.macedonia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.DeleteCallback;
import callback.DeleteStatusCallback;
import callback.FirestoreListListener;

/**
 * The signed-in Firebase user: who it is, and the account's deletion status and purchases kept in
 * Firestore under {@code user_detail/<uid>}.
 */
public class FirebaseUserUtils {

    /**
     * Asks FirebaseAuth on every call, with nothing cached, and every other method here goes
     * through it, so a sign-in or sign-out shows up at the next call.
     */
    public static FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * The uid that names the user's document under user_detail, or null without a signed-in user.
     */
    public static String getUserId() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public static boolean isUserLoggedIn() {
        return getCurrentUser() != null;
    }

    /** No user, or a guest. */
    public static boolean isAnonymousUser() {
        FirebaseUser user = getCurrentUser();
        return user == null || user.isAnonymous();
    }

    /** Only email accounts can have been deleted; guests skip the check. */
    public static boolean shouldSkipDeleteCheck() {
        // Gives the same answer as isAnonymousUser, so with no user at all the check is skipped
        // too.
        return isAnonymousUser();
    }

    /**
     * Tries the display name, then the e-mail, then the guest label; for example, a guest with
     * neither gets the sign_in_guest_text string. It returns null only when nobody is signed in.
     */
    public static String getDisplayName(Context context) {
        FirebaseUser user = getCurrentUser();
        if (user == null) return null;
        if (!TextUtils.isEmpty(user.getDisplayName())) return user.getDisplayName();
        if (!TextUtils.isEmpty(user.getEmail())) return user.getEmail();
        return context.getString(R.string.sign_in_guest_text);
    }

    /**
     * Builds the path user_detail/<uid>/profile/account_status, the one document that both the
     * delete mark and its check use.
     */
    private static DocumentReference statusDocument(String uid) {
        return FirebaseFirestore.getInstance().collection("user_detail").document(uid).collection("profile").document("account_status");
    }

    /** Answers whether the signed-in account was marked deleted; a failed lookup answers false. */
    public static void checkUserDeleted(DeleteStatusCallback callback) {
        String uid = getUserId();
        if (uid == null) {
            callback.onResult(false);
            return;
        }
        // Answers false when the read fails, the document is missing, or is_deleted is absent or
        // not Boolean true.
        statusDocument(uid).get().addOnCompleteListener(task -> callback.onResult(task.isSuccessful()
                && task.getResult().exists() && Boolean.TRUE.equals(task.getResult().get("is_deleted"))));
    }

    /** Marks the signed-in account deleted; authDeleteFailed records that removing the auth user failed. */
    public static void markAccountDeleted(boolean authDeleteFailed, DeleteCallback callback) {
        String uid = getUserId();
        if (uid == null) {
            callback.onFailure(new IllegalStateException("No user is signed in."));
            return;
        }
        Map<String, Object> status = new HashMap<>();
        status.put("is_deleted", true);
        status.put("auth_delete_failed", authDeleteFailed);
        // The mark time, as text in the device's local time, taken when the mark is written.
        status.put("deleted_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // set replaces the whole status document with these three fields.
        statusDocument(uid).set(status).addOnCompleteListener(task -> {
            if (task.isSuccessful()) callback.onSuccess();
            else callback.onFailure(task.getException());
        });
    }

    /**
     * Removes the signed-in user from Firebase Authentication, then its documents under user_detail/<uid>
     * (login profile, apps, purchases); the deletion mark (profile/account_status) stays.
     */
    public static void deleteAccount(DeleteCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            callback.onFailure(new IllegalStateException("No user is signed in."));
            return;
        }
        DocumentReference userDoc = FirebaseFirestore.getInstance().collection("user_detail").document(user.getUid());
        // Deletes the auth user first; if that fails, Firestore is left untouched and the error
        // goes to the callback.
        user.delete().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                callback.onFailure(task.getException());
                return;
            }
            // One batch gathers every delete so they are written together on commit; the
            // login_info delete is in it from the start.
            WriteBatch batch = FirebaseFirestore.getInstance().batch().delete(userDoc.collection("profile").document("login_info"));
            // Reads app_collection, then inapp_purchases, in sequence; if the app read fails, the
            // chained task fails and neither list's documents are added to the batch.
            userDoc.collection("app_collection").get().continueWithTask(apps -> {
                for (DocumentSnapshot doc : apps.getResult()) batch.delete(userDoc.collection("app_collection").document(doc.getId()));
                return userDoc.collection("inapp_purchases").get();
            }).addOnCompleteListener(purchases -> {
                if (purchases.isSuccessful()) {
                    for (DocumentSnapshot doc : purchases.getResult()) batch.delete(userDoc.collection("inapp_purchases").document(doc.getId()));
                }
                // Success is reported once the commit completes, whatever its outcome, and also
                // after a failed read above.
                batch.commit().addOnCompleteListener(done -> callback.onSuccess());
            });
        });
    }

    /** Keeps the store's purchases of this app with the account, as fetchInAppDetails reads them back. */
    public static void storeInAppDetails(String appName, List<Purchase> purchases) {
        String uid = getUserId();
        // Nothing is written without a user or without purchases, so an empty result never
        // replaces the stored list.
        if (uid == null || purchases == null || purchases.isEmpty()) return;
        List<String> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Adds one entry per product id; for example, app "guide" with id "premium" gives
            // "travel_guide_premium", and a purchase with two ids adds two entries.
            for (String sku : purchase.getSkus()) list.add("travel_" + appName + "_" + sku);
        }
        Map<String, Object> doc = new HashMap<>();
        doc.put("purchases", list);
        // Overwrites the app's document with the full current list; the method returns without
        // waiting for the write.
        FirebaseFirestore.getInstance().collection("user_detail").document(uid).collection("inapp_purchases").document(appName).set(doc);
    }

    /** The purchases stored for this app ("travel_<app name>_<sku>" entries), for restoring them. */
    public static void fetchInAppDetails(String appName, FirestoreListListener listener) {
        String uid = getUserId();
        if (uid == null) {
            listener.onFailure();
            return;
        }
        FirebaseFirestore.getInstance().collection("user_detail").document(uid).collection("inapp_purchases").document(appName)
                .get().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        listener.onFailure();
                        return;
                    }
                    DocumentSnapshot doc = task.getResult();
                    ArrayList<String> list = new ArrayList<>();
                    // A missing document, or a purchases field that is not a list, yields an empty
                    // list that is still reported as success; each element is turned into text
                    // with String.valueOf.
                    Object purchases = doc.exists() ? doc.get("purchases") : null;
                    if (purchases instanceof List) for (Object p : (List<?>) purchases) list.add(String.valueOf(p));
                    listener.onSuccess(list);
                });
    }
}
