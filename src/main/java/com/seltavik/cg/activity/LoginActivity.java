/*
 * Runs the login screen. onCreate binds the layout, fills the title and place-count texts, and
 * wires four buttons. The primary and home buttons store a home intent in homeIntent and launch
 * AuthUI for RC_SIGN_IN. An OK result fetches API keys from Firestore into preferences and, 100 ms
 * later, checks whether the account was deleted. A live account gets its app and profile documents
 * written in one Firestore batch and an Edubank sync started, and home opens 3 seconds later; a
 * deleted account gets a dialog that signs out. The guest button signs in anonymously and goes
 * home at once, and loginInProgress2 decides what the back button does.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.binding.LoginBase;
import callback.BenefitIdCallback;
import callback.FavSyncCallback;
import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import model.AppInfo;
import model.UserProfile;
import app.util.AppHelper;
import app.util.EventLogger;
import app.util.FirebaseUserUtils;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.SyncEdubankWithFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.firebase.ui.auth.AuthUI;

/**
 * Login screen. Primary sign-in runs through AuthUI's activity for result, guest entry through
 * FirebaseAuth. Both end by opening ActivityHomeNew with the extras this activity was started
 * with, then finishing itself.
 */
public class LoginActivity extends NavigationDrawerActivity {

    /**
     * Holds this activity. It is set first in onCreate, so listeners and helper methods can use it
     * as the context for intents and network checks.
     */
    private Activity activity;
    /**
     * Extras of the launching intent, read in onCreate before any listener can fire and copied
     * onto every home intent built here.
     */
    private Bundle intentExtras;
    LoginBase binding;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the AuthUI result.
     */
    private static final int RC_SIGN_IN = 990;
    /**
     * Refreshed from FirebaseAuth's current user each time syncEdubankData runs.
     */
    FirebaseUser firebaseUser;

    /**
     * Top-level Firestore collection for user documents, set just before the batch in
     * saveUserDataToFirestore uses it.
     */
    private String collectionName;

    // set when an option of the skip dialog closed it
    private boolean skipDialogDismissed;

    // blocks the back button while a login is running
    boolean loginInProgress2;
    /**
     * Becomes true in the sync completion callback.
     */
    boolean edubankSynced = false;

    /**
     * Set by the primary and home buttons before sign-in starts, and later handed to the guest
     * path and to saveUserDataToFirestore. It stays null until one of those two buttons has run.
     */
    private Intent homeIntent;

    /**
     * Read in the sync completion callback, where true clears loginInProgress2.
     */
    boolean awaitingSync = false;


    /**
     * Must run before initTexts and setupViews, because both reach views through binding.
     */
    private void bindViews() {
        binding = (LoginBase) DataBindingUtil.setContentView(activity, R.layout.login_activity);
    }

    private void initTexts() {
        setupTexts();
    }

    private void setupViews() {
        setupPrimaryButton();
        setupGuestButton();
        setupSkipDialog();
        setupHomeButton();
    }

    /**
     * BundleConfig.SECONDARY_FLAG picks the publisher line and the count source. The secondary
     * build counts entities synchronously with the shorter sentence. Otherwise the count arrives
     * through a callback, and on failure the fixed count 10500 is shown with the longer sentence.
     */
    private void setupTexts() {
        String appTitle;
        if (BundleConfig.SECONDARY_FLAG) {
            binding.publisherText.setText("by Wayfarer Media");
        } else {
            binding.publisherText.setText("by Brightpath Studios");
        }
        // Joins the app name and the welcome text with " - ", e.g. "Name - Welcome".
        appTitle = (getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.login_welcome_text));
        binding.titleText.setText(appTitle);
        if(BundleConfig.SECONDARY_FLAG){
            int count=new GuideDatabase().getEntityCount();
            String placesCountText=AppHelper.formatCount(count)+" places are just a tap away!";
            binding.placesCountText.setText(placesCountText);

        }else{
            // Asynchronous, so placesCountText keeps its layout text until one of the callbacks
            // sets it.
            new GuideDatabase().countAllEntities(new BenefitIdCallback() {
                @Override
                public void onFailure() {
                    int count=10500;
                    String placesCountText=AppHelper.formatCount(count)+" places, cuisines, events, entertainment, languages, facts are just a tap away!";
                    binding.placesCountText.setText(placesCountText);
                }

                @Override
                public void onSuccess(int benefitId) {
                    // The callback's int parameter carries the entity count here.
                    int count=benefitId;
                    String placesCountText=AppHelper.formatCount(count)+" places, cuisines, events, entertainment, languages, facts are just a tap away!";
                    binding.placesCountText.setText(placesCountText);
                }
            });
        }
    }

    private void setupPrimaryButton() {
        binding.emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkNetworkAndToast(LoginActivity.this, true, null)) {
                    // Marks a login as running and makes both login buttons unclickable, so no
                    // second flow starts while AuthUI is open; onActivityResult undoes this on a
                    // non-OK result.
                    loginInProgress2 = true;
                    binding.emailLoginButton.setClickable(false);
                    binding.guestLoginButton.setClickable(false);
                    Animation anim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.blink);
                    v.startAnimation(anim);
                    // CLEAR_TOP plus NEW_TASK with the original extras; stored in homeIntent so
                    // later steps after sign-in can reuse it.
                    Intent intentHomeActivity = new Intent(activity, ActivityHomeNew.class);
                    intentHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentHomeActivity.putExtras(intentExtras);

                    homeIntent = intentHomeActivity;
                    binding.skipButton.setVisibility(View.GONE);
                    // Same flow as the home button except the last flag. Passing false here means
                    // setIsSmartLockEnabled(...) gets true.
                    startSignIn(intentHomeActivity, true, true, false);
                    // Hides the options (GONE) after AuthUI is launched; a cancelled sign-in makes
                    // them visible again.
                    binding.loginOptionsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupGuestButton() {
        // LET GUEST USER ENTER THE APP ------------------------------------------------------------
        binding.guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the primary button, the login buttons stay clickable here; only the
                // progress bar appears and the options are hidden.
                if (AppUtils.checkNetworkAndToast(LoginActivity.this, true, null)) {
                    loginInProgress2 = true;
                    binding.loginProgress.setVisibility(View.VISIBLE);
                    binding.skipButton.setVisibility(View.GONE);
                    // Starts anonymous sign-in, whose result arrives asynchronously after this
                    // click handler has hidden the options.
                    reloadUserThenStart(homeIntent, false, false);
                    binding.loginOptionsLayout.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * skipDialogDismissed tells the two ways of closing the dialog apart: an option sets it before
     * dismissing, so only a dismiss by back or outside touch brings the options layout back.
     */
    private void setupSkipDialog() {

        //show login options dialog on clicking skip button
        binding.skipButton.setOnClickListener(new View.OnClickListener() {

            private void onSkipDialogDismissed(DialogInterface dialogInterface) {
                if (!skipDialogDismissed)
                    binding.loginOptionsLayout.setVisibility(View.VISIBLE);
            }
            // Each option needs network, sets the flag before dismiss() so the dismiss listener
            // sees it, then replays a click on an existing button so the same login code runs.
            private void onEmailOptionClicked(Dialog dialog, View v) {
                if (AppUtils.checkNetworkAndToast(getApplicationContext(), true, "")) {
                    skipDialogDismissed = true;
                    dialog.dismiss();
                    binding.emailLoginButton.performClick();
                }
            }
            private void onGuestOptionClicked(Dialog dialog, View v) {
                if (AppUtils.checkNetworkAndToast(getApplicationContext(), true, "")) {
                    skipDialogDismissed = true;
                    dialog.dismiss();
                    binding.guestLoginButton.performClick();
                }
            }
            // The "later" option takes the same path as the guest option.
            private void onLaterOptionClicked(Dialog dialog, View v) {
                if (AppUtils.checkNetworkAndToast(getApplicationContext(), true, "")) {
                    skipDialogDismissed = true;
                    dialog.dismiss();
                    binding.guestLoginButton.performClick();
                }
            }

            @Override
            public void onClick(View v) {
                // Cleared for every new dialog so an earlier option click does not carry over.
                skipDialogDismissed = false;
                binding.loginOptionsLayout.setVisibility(View.INVISIBLE);
                final Dialog dialog;
                dialog = new Dialog(new ContextThemeWrapper(LoginActivity.this, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login_skip);

                dialog.setOnDismissListener(dialogInterface -> onSkipDialogDismissed(dialogInterface));

                LinearLayout loginEmail = (LinearLayout) dialog
                        .findViewById(R.id.login_email_ll);
                LinearLayout loginGuest = (LinearLayout) dialog
                        .findViewById(R.id.login_guest_ll);
                LinearLayout loginLater = (LinearLayout) dialog
                        .findViewById(R.id.login_later_ll);

                loginEmail.setOnClickListener(view -> onEmailOptionClicked(dialog, view));
                loginGuest.setOnClickListener(view -> onGuestOptionClicked(dialog, view));
                loginLater.setOnClickListener(view -> onLaterOptionClicked(dialog, view));
                dialog.show();
            }
        });
    }

    /**
     * Same steps as the primary button, except smart lock is turned off and the options become
     * INVISIBLE rather than GONE.
     */
    private void setupHomeButton() {
        binding.signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.checkNetworkAndToast(LoginActivity.this, true, null)) {
                    loginInProgress2 = true;
                    binding.emailLoginButton.setClickable(false);
                    binding.guestLoginButton.setClickable(false);
                    Animation anim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.blink);
                    v.startAnimation(anim);
                    Intent intentHomeActivity = new Intent(activity, ActivityHomeNew.class);
                    intentHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentHomeActivity.putExtras(intentExtras);

                    homeIntent = intentHomeActivity;
                    binding.skipButton.setVisibility(View.GONE);

                    // Only difference from the primary button is the last flag. With true, AuthUI's
                    // setIsSmartLockEnabled(...) receives false.
                    startSignIn(intentHomeActivity, true, true, true);
                    binding.loginOptionsLayout.setVisibility(View.INVISIBLE);

                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no login running, back acts as a guest login instead of leaving the screen. During
        // a login it only shows a toast, and super is never called, so back never closes this
        // activity.
        if (!loginInProgress2) {
            binding.guestLoginButton.performClick();
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.firebase_getting_detail_msg), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        intentExtras = getIntent().getExtras();

        // Installed before the early return so it also covers the initState == 0 path.
        AppUtils.setUncaughtExceptionHandler();
        // When initState is 0 the activity opens the SD-card check and finishes before binding. No
        // view is set up on that path.
        if (AppConfig.initState == 0) {
            AppUtils.openCheckSdCard(this);
            finish();
            return;
        }
        bindViews();
        initTexts();
        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // The key fetch runs on its own; the delete check posted below does not wait for
                // it.
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();

                firestore.document("/test_user_contribution/android/project_configs/api_keys").get()
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                // getResult() throws if the fetch failed, so a failed fetch
                                // stores nothing.
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                DocumentSnapshot result = (DocumentSnapshot) task.getResult();

                                // get the api keys
                                String crossAppApiKey = (String) result.get("CrossAppApiKey");
                                String appApiKey = (String) result.get("AppApiKey");
                                String appServerKey = (String) result.get("AppServerKey");

                                //store the api keys
                                prefsEditor.putString("cross_app_api_key", crossAppApiKey).apply();
                                prefsEditor.putString("app_api_key", appApiKey).apply();
                                prefsEditor.putString("app_server_key", appServerKey).apply();

                            }
                        });
                EventLogger.getInstance(this).log("login", "Login type", "Primary");

                // Runs the delete check 100 ms later on the main thread.
                new Handler().postDelayed(()->checkDeleteStatusAfterLogin(), 100);


            } else {
                // Cancelled or failed sign-in: restores the skip button, the options and both
                // buttons, and unblocks the back button so the user can retry.
                loginInProgress2 = false;
                binding.skipButton.setVisibility(View.VISIBLE);
                binding.loginOptionsLayout.setVisibility(View.VISIBLE);
                binding.emailLoginButton.setClickable(true);
                binding.guestLoginButton.setClickable(true);
            }

        }
    }



    /**
     * The intent and the first two flags are unused here. set3 is sent to the builder's setIsSmartLockEnabled(...)
     * inverted.
     */
    private void startSignIn(Intent intent, boolean set1, boolean set2, boolean set3) {
        // Checks the network again even though the callers already did; on failure the login
        // buttons are made clickable again.
        if (AppUtils.checkNetworkAndToast(activity, true, null)) {

            // Offers email as the only provider.
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );


            // A throw while building or launching the intent is only printed, so the buttons stay
            // unclickable and loginInProgress2 stays true.
            try {
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.brightpath.example/terms.php", "http://www.brightpath.example/privacy.php")
                                .setIsSmartLockEnabled(!set3)
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),

                        RC_SIGN_IN);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            binding.emailLoginButton.setClickable(true);
            binding.guestLoginButton.setClickable(true);
        }
    }



    /**
     * Signs in anonymously. The listener is tied to this activity's lifecycle. On success it logs
     * a "Guest" login and goes home. On failure it restores the skip button and both buttons, but
     * the options layout stays hidden and loginInProgress2 stays true.
     */
    private void reloadUserThenStart(Intent intent, boolean set1, boolean set2) {
        if (AppUtils.checkNetworkAndToast(activity, true, null)) {


            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(LoginActivity.this, new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        System.out.println("AnonymousLoginID : " + FirebaseUserUtils.getUserId());
                        System.out.println("Login Activity : fireBaseAnonymousLogin : complete listener : success");
                        EventLogger.getInstance(LoginActivity.this).log("login", "Login type", "Guest");

                        goToHome(intent);


                    } else {
                        System.out.println("Login Activity : fireBaseAnonymousLogin : complete listener : fail");
                        binding.skipButton.setVisibility(View.VISIBLE);
                        binding.emailLoginButton.setClickable(true);
                        binding.guestLoginButton.setClickable(true);

                    }
                }
            });

        } else {
            binding.emailLoginButton.setClickable(true);
            binding.guestLoginButton.setClickable(true);
        }


    }


    /**
     * Queues onSaveUserDetails to run after this method returns, then builds a fresh home intent
     * from intentExtras, starts it and finishes this activity.
     */
    private void goToHome(Intent intent) {
        System.out.println("Login Activity : postFirebaseAnonymousLogin");
        binding.loginProgress.setVisibility(View.VISIBLE);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onSaveUserDetails();
            }
        });

        binding.emailLoginButton.setClickable(false);
        binding.guestLoginButton.setClickable(false);

        Intent intentHomeActivity = new Intent(activity, ActivityHomeNew.class);
        intentHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentHomeActivity.putExtras(intentExtras);

        binding.loginProgress.setVisibility(View.GONE);
        activity.startActivity(intentHomeActivity);
        activity.finish();
        loginInProgress2 = false;

    }

    private void callHomeFilter(boolean fromlogin) {
        System.out.println("HomeLoginActivity: callHomeFilter(), checkDeleteStatus:" + fromlogin);
        // Anonymous users go straight home. Otherwise fromlogin picks a remote delete check or the
        // cached "is_user_deleted_checked" preference.
        if (FirebaseUserUtils.isAnonymousUser()) {
            goToHome(null);
        } else {
            if (fromlogin) {
                System.out.println("User Delete check user Status after syn.");
                FirebaseUserUtils.checkUserDeleted(isUserDeleted -> handleUserDeletedStatus(isUserDeleted));
            } else {
                System.out.println("User Delete check user Status already login");
                if (!prefs.getBoolean("is_user_deleted_checked", false)) {
                    System.out.println("User Delete check IS_USER_DELETED_CHECKED is false call to home");
                    saveUserDataToFirestore(true, true, homeIntent);
                } else {
                    System.out.println("User Delete check IS_USER_DELETED_CHECKED is true show user delete dialog");
                    showAccountDeletedDialog();
                }
            }
        }
    }

    /**
     * Caches the remote answer in "is_user_deleted_checked" before either showing the dialog or
     * saving data and going home.
     */
    private void handleUserDeletedStatus(boolean isUserDeleted) {
        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true, show delete user dialog");
            prefs.edit().putBoolean("is_user_deleted_checked", true).apply();
            showAccountDeletedDialog();
        } else {
            System.out.println("User Delete account get status isUserDeleted is false, call to home");
            prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
            saveUserDataToFirestore(true, true, homeIntent);

        }
    }

    /**
     * The success and failure handlers both end in signOut(), so it runs whatever AuthUI's
     * sign-out returns.
     */
    private void onSignOutComplete(Task<Void> task) {
        System.out.println("User logged out");
        signOut();
    }

    private void onSignOutFailed(@NonNull Exception e) {
        System.out.println("User log out FAIL");
        e.printStackTrace();
        signOut();
    }

    /**
     * Clears the in-progress flag before the check, so back pressed during the check acts as a
     * guest login.
     */
    private void checkDeleteStatusAfterLogin() {
        loginInProgress2 = false;
        callHomeFilter(true);
    }

    /**
     * Does nothing beyond showing the sync layout when there is no current user. Otherwise it
     * writes user_detail/{uid}/app_collection/992 and user_detail/{uid}/profile/login_info in one
     * batch, so both are saved or neither is.
     */
    private void saveUserDataToFirestore(boolean openHome, boolean startSync, Intent intent) {
        binding.syncLayout.setVisibility(View.VISIBLE);
        FirebaseAuth auth;
        FirebaseUser user;
        auth = FirebaseAuth.getInstance();
        if (auth != null) {
            user = auth.getCurrentUser();
            if (user != null) {
                // Set before the commit; onUserDataSaved later overwrites it with the commit's
                // outcome.
                prefsEditor.putBoolean("is_firebase_login", true);
                prefsEditor.apply();
                collectionName = "user_detail";
                // write user details to firestore
                AppInfo appInfo = new AppInfo("992", "Macedonia", "com.seltavik.cg.macedonia", null);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                WriteBatch firestoreWriter = firestore.batch();

                Map<String, Object> mpap = appInfo.toMap();
                firestoreWriter.set(firestore.collection(collectionName)
                                .document(user.getUid())
                                .collection("app_collection")
                                .document("992"),
                        mpap
                );

                // String.valueOf turns a missing photo URL into the string "null".
                UserProfile userProfile = new UserProfile(user.getUid(), user.getDisplayName(), user.getEmail(), String.valueOf(user.getPhotoUrl()));

                mpap = userProfile.toMap();
                firestoreWriter.set(firestore.collection(collectionName)
                                .document(user.getUid())
                                .collection("profile")
                                .document("login_info"),
                        mpap
                );

                try {
                    // Commit listener is tied to this activity's lifecycle; a throw while
                    // committing is only printed.
                    firestoreWriter.commit().addOnCompleteListener(this, (task) -> onUserDataSaved(task));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts the sync and the home timer right away, without waiting for the commit.
                syncEdubankData(openHome, startSync, intent);

            }

        }

    }

    private void onUserDataSaved(Task<Void> task) {
        if (task.isSuccessful()) {
            prefsEditor.putBoolean("is_firebase_login", true).apply();
            System.out.println("onActivityResult User Detail saved Data saved ");

        } else {
            prefsEditor.putBoolean("is_firebase_login", false).apply();
            System.out.println("onActivityResult Data not saved :" + task.getException());
        }
    }

    private void syncEdubankData(boolean openHome, boolean startSync, Intent intent) {
        FirebaseAuth auth;
        auth = FirebaseAuth.getInstance();
        if (auth != null) {
            firebaseUser = auth.getCurrentUser();
        }
        // openHome and startSync are always true in this class, so sync and navigation both run.
        if (startSync) {
            // Falls back to the private "myPref" file when prefs has not been set.
            if (prefs == null) {
                prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            }
            // On completion the callback marks the sync done in the UI. It renames the parks
            // category only when the app name is "Amusement Parks" (case-insensitive), and it
            // persists the synced flag in preferences and in AppConfig.
            SyncEdubankWithFirebaseService.startSync(this, new Intent(this, SyncEdubankWithFirebaseService.class),
                    new FavSyncCallback() {
                        @Override
                        public void onSyncComplete() {
                            edubankSynced = true;
                            binding.syncText.setText("Edubank Synced");

                            binding.syncProgress.setVisibility(View.GONE);
                            binding.syncDoneIcon.setVisibility(View.VISIBLE);

                            if (getResources().getString(R.string.app_name).equalsIgnoreCase("Amusement Parks")) {
                                new GuideDatabase(true).renameParksCategory();
                            }
                            if (awaitingSync) {
                                loginInProgress2 = false;
                                // With no intent to open, the login buttons are made usable again.
                                if (intent == null) {
                                    binding.emailLoginButton.setClickable(true);
                                    binding.guestLoginButton.setClickable(true);
                                }
                            }
                            prefsEditor.putBoolean("firebase_edubank_synced", true).apply();
                            AppConfig.edubankSyncedFlag = true;
                        }

                        @Override
                        public void onSyncError() {

                        }

                        @Override
                        public void onSyncStarted() {

                        }
                    }, prefs);
            System.out.println("EduBank check : Action Bar Activity");
        }

        if (openHome) {
            // Home opens 3 seconds after the sync starts, whether or not the sync has finished.
            new Handler().postDelayed(new LoginActivityHomeStarter(LoginActivity.this, intent), 3000);


        }
    }

    /**
     * Not cancelable, so only the OK button closes it and starts the sign-out.
     */
    public void showAccountDeletedDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.user_account_deleted_msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDeleteDialogConfirmed(dialog, which)).setCancelable(false).show();
    }

    /**
     * Clears both delete-related flags before signing out, so a later launch does not show the
     * dialog again from the cache.
     */
    private void onDeleteDialogConfirmed(DialogInterface dialog, int which) {
        prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
        prefs.edit().putBoolean("sp_check_account_delete_after_inapp_benefit", false).apply();
        signOutFirebase();
        dialog.dismiss();
    }

    private void signOutFirebase() {

        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(this, (task) -> onSignOutComplete(task))
                .addOnFailureListener(this, (e) -> onSignOutFailed(e));


    }
}
