package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.firebase.ui.auth.AuthUI;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.SyncEdubankWithFirebaseService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import app.util.EventLogger;
import app.util.FirebaseUserUtils;
import callback.DeleteCallback;
import callback.EmailExistsCallback;
import callback.FavSyncCallback;
import callback.InterstitialCallback;
import callback.ReviewSyncCallback;
import model.AppInfo;
import model.CrossPromoApp;
import model.UserProfile;

/**
 * Base of the app's screens: toolbar and drawer, banner and interstitial ads (none for premium
 * users), the sign-in steps the screens share (login dialog, after-login work, sign-out) and image
 * loading.
 */
public class NavigationDrawerActivity extends AppCompatActivity {

    /** The detail screens count a free user's visits in "sp_app_fact_counter" up to this; then a flyer screen shows the flyer. */
    public static int factInterval = 5;
    /** The screen in front (set in onResume). */
    public static Activity currentActivity;
    /**
     * Only this request code is handled below. Other codes are left to the screens.
     */
    private static final int RC_SIGN_IN = 994;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public FirebaseAuth firebaseAuth;
    public FirebaseUser currentUser;
    public ProgressDialog progressDialog;
    public Bundle activityExtras;
    public boolean isPremium;
    /** Set by a screen that started a sign-in, so it can go on when the sign-in returns. */
    public boolean loginInProgress;
    /** Set by each screen in onCreate: a drawer toggle instead of a back arrow, banner ads. */
    public boolean drawerToggleEnabled, adsEnabled = true;
    /** Set by the screens for their own menus and flyers; flyerEnabled lets onResume show the flyer. */
    public boolean flyerEnabled, showDrawerMenu = true, showLanguageMenu, isCategoryView, isMainScreen, enable3D, unusedToggle;

    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private InterstitialAd interstitialAd;
    private boolean[] pendingSync = {true, true}; // the sync choices of the last requireLogin

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the screen's setContentView, which the subclasses call after this
        // onCreate returns.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE); // the screens bring their own toolbar
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // One editor for the whole screen: every apply writes all that was put through it so far.
        prefsEditor = prefs.edit();
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        // Read once. The ad methods read the preference again each time, so a purchase takes
        // effect without recreating the screen.
        isPremium = prefs.getBoolean("is_premium_ad", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        // Refreshed because the user may have signed in or out on another screen.
        currentUser = firebaseAuth.getCurrentUser();
        if (flyerEnabled && !prefs.getBoolean("is_premium_ad", false) && prefs.getInt("sp_app_fact_counter", 0) >= factInterval) {
            // Reset before the flyer opens so returning here does not show it again.
            prefsEditor.putInt("sp_app_fact_counter", 0).apply(); // the detail screens count again
            startActivity(new Intent(this, FlyerActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // The next screen's onResume may already have set itself, so only this screen's own entry
        // is cleared.
        if (currentActivity == this) currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }

    // ---- toolbar and drawer ----

    /** Makes the toolbar the action bar; showHome adds the back arrow (the drawer toggle replaces it). */
    public void setupToolbar(boolean showHome, Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        // The toolbar draws its own title only when the layout has no toolbar_title view.
        getSupportActionBar().setDisplayShowTitleEnabled(findViewById(R.id.toolbar_title) == null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHome);
        // Goes through onBackPressed so an open drawer closes first, and a screen's own back
        // handling applies.
        if (showHome) toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public void setToolbarTitle(String title) {
        TextView titleView = findViewById(R.id.toolbar_title);
        if (titleView != null) titleView.setText(title);
        else setTitle(title);
    }

    /** Wires the screen's drawer (if it has one) to the toolbar; withToggle adds the drawer toggle. */
    public void setupDrawer(boolean withToggle) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer == null) return;
        // The toggle is made once. It needs the toolbar from setupToolbar and a screen that set
        // drawerToggleEnabled.
        if (withToggle && drawerToggleEnabled && toolbar != null && drawerToggle == null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
            drawer.addDrawerListener(drawerToggle);
        }
        // Synced on every call so the icon matches whether the drawer is open.
        if (drawerToggle != null) drawerToggle.syncState();
        invalidateOptionsMenu();
    }

    /** Applies the theme chosen in "SYSTEMDEFAULT" (LIGHTMODE, DARKMODE, else the system's). */
    public void applyThemeMode(SharedPreferences preferences) {
        // The default "SYSTEMDEFAULT" matches neither mode, so the system setting is followed.
        String mode = preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT");
        AppCompatDelegate.setDefaultNightMode("LIGHTMODE".equals(mode) ? AppCompatDelegate.MODE_NIGHT_NO
                : "DARKMODE".equals(mode) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    // ---- ads ----

    public static void initAdsIfFree(Activity activity) {
        // Premium users never initialise the ad SDK.
        if (!activity.getSharedPreferences("myPref", MODE_PRIVATE).getBoolean("is_premium_ad", false)) {
            MobileAds.initialize(activity);
        }
    }

    /**
     * Every ad request is built here, so the non-personalised choice covers banners and
     * interstitials alike.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (prefs.getBoolean("is_ad_non_personalized", false)) {
            Bundle extras = new Bundle();
            // With "npa" set to "1", AdMob serves non-personalised ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /** Puts a banner ad in the screen's adViewLayout; the layout stays hidden for premium users or without an ad. */
    public void setupBannerAd() {
        ViewGroup container = findViewById(R.id.adViewLayout);
        if (container == null) return;
        // Emptied and hidden on each call so repeated calls never stack banners.
        container.removeAllViews();
        container.setVisibility(View.GONE);
        if (!adsEnabled || prefs.getBoolean("is_premium_ad", false)) return;
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.adMobBannerId));
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown only once an ad arrived, so no empty strip is left on screen.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.setVisibility(View.GONE);
            }
        });
        adView.loadAd(buildAdRequest());
    }

    /**
     * Loads the next interstitial. It is a no-op for premium users.
     */
    public void loadInterstitialAd() {
        // An ad loaded before a purchase may remain, but showInterstitial checks premium again.
        if (prefs.getBoolean("is_premium_ad", false)) return;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adMobInterstitialId));
        interstitialAd.loadAd(buildAdRequest());
    }

    /** Shows the loaded interstitial; the callback hears when it closed, or at once (false) when there is none. */
    public void showInterstitial(InterstitialCallback callback) {
        InterstitialAd ad = interstitialAd;
        // Taken and cleared so each loaded ad shows at most once. loadInterstitialAd must run
        // again for the next one.
        interstitialAd = null;
        if (ad == null || !ad.isLoaded() || prefs.getBoolean("is_premium_ad", false)) {
            // The callback runs at once here, before this method returns.
            callback.onFinished(false);
            return;
        }
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                callback.onFinished(true);
            }
        });
        ad.show();
    }

    // ---- sign-in ----

    /** The signed-in user's id, or null. */
    public String getAppKey() {
        return FirebaseUserUtils.getUserId();
    }

    /**
     * Asks a signed-out user to sign in: with showChoice a dialog offers email, guest or later (msg and
     * laterText replace its default texts), otherwise the email sign-in opens at once. Email sign-in ends
     * in onEduReviewLogin, guest sign-in in onGuestLogin, each with syncFavourites and syncReviews.
     */
    public void requireLogin(Intent intent, boolean showChoice, String msg, String laterText, boolean syncFavourites, boolean syncReviews) {
        // Already signed in: nothing happens, and neither after-login method runs.
        if (firebaseAuth.getCurrentUser() != null) return;
        // Kept because the sign-in ends in onActivityResult or the guest task, and neither gets
        // these choices.
        pendingSync = new boolean[]{syncFavourites, syncReviews};
        if (!showChoice) {
            startEmailSignIn();
            return;
        }
        Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_login);
        ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
        ((TextView) dialog.findViewById(R.id.login_msg)).setText(msg != null ? msg : getString(R.string.edubank_login_advantage_alert));
        ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
        ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
        ((TextView) dialog.findViewById(R.id.login_later)).setText(laterText != null ? laterText : getString(R.string.later));
        dialog.findViewById(R.id.ll_login_email).setOnClickListener(v -> {
            dialog.dismiss();
            startEmailSignIn();
        });
        dialog.findViewById(R.id.ll_login_guest).setOnClickListener(v -> {
            dialog.dismiss();
            signInAsGuest();
        });
        dialog.findViewById(R.id.ll_later).setOnClickListener(v -> {
            dialog.dismiss();
            loginInProgress = false;
        });
        // Not cancelable, so only the three choices close it. Only "later" clears loginInProgress.
        dialog.setCancelable(false);
        dialog.show();
    }


    private void startEmailSignIn() {
        // When the network check fails, no sign-in starts and loginInProgress is left as it is.
        if (!AppUtils.checkNetworkAndToast(this, true, null)) return;
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(Collections.singletonList(new AuthUI.IdpConfig.EmailBuilder().build()))
                .setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(), RC_SIGN_IN);
    }

    private void signInAsGuest() {
        if (!AppUtils.checkNetworkAndToast(this, true, null)) return;
        // A failed guest sign-in runs no after-login work and leaves loginInProgress set.
        firebaseAuth.signInAnonymously().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                EventLogger.getInstance(this).log("login", "Login type", "Guest");
                onGuestLogin(pendingSync[0], pendingSync[1]);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes belong to the screens.
        if (requestCode != RC_SIGN_IN) return;
        if (resultCode == RESULT_OK) {
            EventLogger.getInstance(this).log("login", "Login type", "Primary");
            onEduReviewLogin(pendingSync[0], pendingSync[1]);
        } else {
            // A cancelled or failed sign-in ends the screen's wait.
            loginInProgress = false;
        }
    }

    /** After an email sign-in: an account marked deleted is signed out; any other goes on as onGuestLogin. */
    public void onEduReviewLogin(boolean syncFavourites, boolean syncReviews) {
        FirebaseUserUtils.checkUserDeleted(isUserDeleted -> {
            prefsEditor.putBoolean("is_user_deleted_checked", isUserDeleted).apply();
            if (isUserDeleted) showDeleteUserDialog();
            else onGuestLogin(syncFavourites, syncReviews);
        });
    }

    /** After a sign-in: saves the user's details, starts the chosen syncs and refreshes the drawer. */
    public void onGuestLogin(boolean syncFavourites, boolean syncReviews) {
        currentUser = firebaseAuth.getCurrentUser();
        // Nothing to do without a signed-in user.
        if (currentUser == null) return;
        // The id and email are stored before the syncs start.
        onSaveUserDetails();
        if (syncFavourites) {
            SyncEdubankWithFirebaseService.startSync(this, new Intent(this, SyncEdubankWithFirebaseService.class), new FavSyncCallback() {
                @Override
                public void onSyncStarted() {
                }

                @Override
                public void onSyncComplete() {
                    // Only a finished sync sets the flag; an error leaves it as it was.
                    prefsEditor.putBoolean("firebase_edubank_synced", true).apply();
                    AppConfig.edubankSyncedFlag = true;
                }

                @Override
                public void onSyncError() {
                }
            }, prefs);
        }
        if (syncReviews) {
            AppUtils.syncCurrentUserReviews(new ReviewSyncCallback() {
                @Override
                public void onSyncStarted() {
                }

                @Override
                public void onSyncSuccess() {
                    prefsEditor.putBoolean("firebase_reviews_synced", true).apply();
                }

                @Override
                public void onSyncFailed() {
                }
            }, new ArrayList(), 0);
        }
        // With false this only syncs the toggle and redraws the menu; it never adds a toggle.
        setupDrawer(false);
    }

    /** Keeps the signed-in user's id and email, and writes the user's app and profile documents to Firestore. */
    public void onSaveUserDetails() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) return;
        // A user without an email, such as a guest, gets a null putString, which removes
        // "userEmailId".
        prefsEditor.putString("firebase_user_id", user.getUid()).putString("userEmailId", user.getEmail()).apply();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        WriteBatch batch = firestore.batch();
        // The document ids are fixed, so each sign-in overwrites the same two documents.
        batch.set(firestore.collection("user_detail").document(user.getUid()).collection("app_collection").document("992"),
                new AppInfo("992", "Macedonia", "com.seltavik.cg.macedonia", null).toMap());
        batch.set(firestore.collection("user_detail").document(user.getUid()).collection("profile").document("login_info"),
                new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(), String.valueOf(user.getPhotoUrl())).toMap());
        // A batch writes both documents or neither, so "is_firebase_login" tells whether both are
        // saved.
        batch.commit().addOnCompleteListener(task -> prefsEditor.putBoolean("is_firebase_login", task.isSuccessful()).apply());
    }

    // ---- account link (a guest keeps its data under an email account) ----

    /** Link dialog steps: linkDialogFlag once the email was looked up, emailExists when it is already registered. */
    public boolean linkDialogFlag, emailExists;
    /** Set while the link dialog is open, cleared once the account is linked or signed in. */
    public boolean linkPending;

    /** Asks for an email; a new one gets a name and password linked to this account, a registered one signs in. */
    public void showLinkAccountDialog() {
        // Each opening starts again at the email step.
        linkDialogFlag = false;
        emailExists = false;
        linkPending = true;
        Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_link_account);
        Button submit = dialog.findViewById(R.id.link_submit);
        Button cancel = dialog.findViewById(R.id.link_cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(new LinkAccountClickListener(this, submit, dialog.findViewById(R.id.link_email),
                dialog.findViewById(R.id.link_check_progress), dialog.findViewById(R.id.link_name_layout), cancel,
                dialog.findViewById(R.id.link_password_layout), dialog.findViewById(R.id.link_name),
                dialog.findViewById(R.id.link_password), dialog, dialog.findViewById(R.id.link_form_layout),
                dialog.findViewById(R.id.link_loading)));
        dialog.show();
    }

    /**
     * Reports true only for an email with at least one sign-in method. A failed lookup counts as
     * not registered.
     */
    public void checkEmailRegistered(String email, EmailExistsCallback callback) {
        firebaseAuth.fetchSignInMethodsForEmail(email).addOnCompleteListener(this, task -> callback.onResult(
                task.isSuccessful() && !task.getResult().getSignInMethods().isEmpty()));
    }

    /** Links the email and password to the signed-in guest (with nobody signed in, makes the account). */
    public void linkEmailAccount(String name, String email, String password, DeleteCallback callback) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        (user != null ? user.linkWithCredential(EmailAuthProvider.getCredential(email, password))
                : firebaseAuth.createUserWithEmailAndPassword(email, password)).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) callback.onSuccess();
            else callback.onFailure(task.getException());
        });
    }

    /** Signs in to the registered email account; the caller then moves the guest's data to it. */
    public void migrateEmailAccount(String name, String email, String password, DeleteCallback callback) {
        // Signing in replaces the guest user, so currentUser is read again before the caller moves
        // the data.
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                currentUser = firebaseAuth.getCurrentUser();
                callback.onSuccess();
            } else {
                callback.onFailure(task.getException());
            }
        });
    }

    /** Tells the user the account was deleted, then signs out. */
    public void showDeleteUserDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.user_account_deleted_msg).setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Both flags are cleared before signing out, so they do not carry over to the
                    // next account.
                    prefsEditor.putBoolean("is_user_deleted_checked", false).putBoolean("sp_check_account_delete_after_inapp_benefit", false).apply();
                    signOutEverywhere();
                }).show();
    }

    public void showSignOutDialog() {
        confirmSignOut(R.string.sign_out_confirm_msg);
    }

    /** Sign-out of a guest: warns that the guest's favourites and reviews stay behind. */
    public void showGuestDialog() {
        confirmSignOut(R.string.guest_sign_out_msg);
    }

    /**
     * Asks with the given message. Only "sign out" signs out.
     */
    private void confirmSignOut(int message) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.sign_out, (dialog, which) -> signOutEverywhere())
                .setNegativeButton(R.string.cancel_camel_case, (dialog, which) -> dialog.dismiss()).show();
    }

    private void signOutEverywhere() {
        // The local sign-out runs whether or not AuthUI's sign-out succeeded.
        AuthUI.getInstance().signOut(this).addOnCompleteListener(this, task -> signOut());
    }

    /** Forgets the signed-in user here and goes back to the login screen. */
    public void signOut() {
        firebaseAuth.signOut();
        currentUser = null;
        prefsEditor.putBoolean("is_firebase_login", false).putBoolean("firebase_edubank_synced", false)
                .remove("firebase_user_id").remove("userEmailId").apply();
        // Clearing the task means back cannot return to a signed-in screen.
        startActivity(new Intent(this, LoginActivity.class).putExtra("from_sign_out", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    // ---- images ----

    /**
     * Loads an image from a local file or a URL (pathOrUrl); a missing local file is fetched from the
     * image bucket by its name. fit scales it into the view, centre-cropped.
     */
    public void loadContributionImage(Context context, ImageView view, String imageName, String pathOrUrl, boolean fit) {
        if (view == null || pathOrUrl == null) return;
        RequestCreator request;
        // The "http" prefix also matches https URLs.
        if (pathOrUrl.startsWith("http")) request = Picasso.get().load(pathOrUrl);
        else if (new File(pathOrUrl).exists()) request = Picasso.get().load(new File(pathOrUrl));
        else if (imageName != null) request = Picasso.get().load(AppConfig.baseUrl + context.getString(R.string.imageSaveLocationPart) + Uri.encode(imageName));
        else return;
        // fit waits until the view is measured before scaling.
        if (fit) request = request.fit().centerCrop();
        request.into(view);
    }

    /** The icon of the index-th "more apps" entry of the cached cross-promotion list (the logo until there is one). */
    public void loadImageAt(Context context, ImageView view, int index) {
        // The logo goes in first so a reused view never keeps an earlier icon.
        view.setImageResource(R.drawable.logo);
        // The cached list is read anew on every call.
        ArrayList apps = new GuideDatabase(true).getCrossPromoApps(0, null);
        // An index past the end of the list, or an entry without an image, keeps the logo.
        if (index < apps.size() && AppUtils.isNonEmptyString(((CrossPromoApp) apps.get(index)).getImageUrl())) {
            Picasso.get().load(((CrossPromoApp) apps.get(index)).getImageUrl()).placeholder(R.drawable.logo).error(R.drawable.logo).into(view);
        }
    }

    /** The bitmap cut to a circle (of its smaller side). */
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        // The square is centred. For example, 300×200 gives size 200, cut from x 50, y 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The circle's radius is half the side, so it touches all four edges.
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
