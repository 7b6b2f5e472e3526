/*
 * Runs the app's launch sequence. It checks storage and loads the "myPref" preferences, applies
 * theme and orientation, and queues FCM token registration. It then runs a background StartupTask
 * which, when the stored version code differs from the installed one, upgrades the user tables,
 * re-extracts the bundled zip assets and migrates favorites and languages. When the task ends, the
 * activity asks for ad consent through the user messaging platform, or skips that if consent is
 * already settled. routeAfterLogin then picks the home screen, the login screen, or an
 * account-deleted dialog whose OK resets local login state and restarts at CheckSDCard. The prefs,
 * editor, extras and version fields are shared across these steps, so setupPreferences must run
 * before any of them.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.JobIntentService;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.notificationFcm.FcmRegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import common.CountryGuideDbHelper;
import app.content.GuideDatabase;
import app.binding.ProgressBarBase;
import app.download.ZipExtractTask;
import model.CategoryItem2;
import callback.BenefitIdCallback;
import callback.ConsentCallback;
import notification.NotificationScheduler;
import extract.ZipExtractor;
import app.util.AppHelper;
import app.util.FirebaseUserUtils;
import com.firebase.ui.auth.AuthUI;
import ump.ConsentInformation;
import ump.ConsentRequestParameters;
import ump.FormError;
import ump.UserMessagingPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Splash activity whose fields carry state from onCreate, through the background task, to the
 * final navigation Intent.
 */
public class SplashScreen extends Activity {

	/**
	 * Read in the background task and compared again in onStartupComplete. If the key was never
	 * stored, savedAppVersion is Integer.MIN_VALUE, so a first install takes the update path.
	 */
	private int savedAppVersion;
	private int currentAppVersion;

	/**
	 * Null when storage is unavailable. onCreate checks this and stops early, because every later
	 * step reads these preferences.
	 */
	private  SharedPreferences prefs;
	/**
	 * Shared editor; clearLoginState and onActivityResult replace it with a fresh prefs.edit().
	 */
	private  SharedPreferences.Editor editor;
	private  String dataPath;
	/**
	 * Launch Intent extras. The navigation methods create an empty Bundle if none came in, add
	 * isAppFirstLaunchOrUpdate, and forward it to the next activity.
	 */
	private   Bundle extras;

	private final String gcmTag = "GCM";
	private final String versionKey = "MyAppVersion";


	private ProgressBarBase binding;
	/**
	 * Set to true just before loadDatabases on a version change and forwarded as
	 * isAppFirstLaunchOrUpdate.
	 */
	private boolean firstLaunchOrUpdate = false;
	/**
	 * Stored count from "extraction_fail_counter". A pending extraction is retried on the splash
	 * only while this is below 3.
	 */
	private int extractionFailCounter;
	private boolean volumeLoaded;
	private Context context;

	/**
	 * Set by showConsentForm and cleared on every consent outcome, so only one consent form load
	 * runs at a time.
	 */
	private boolean consentInProgress;

	/**
	 * The empty body does not call super, so Back does nothing while the splash runs.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Only request code 713 is handled. If a Facebook login was flagged, a success marker is
	 * stored before routing continues.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// sign-in request code
		if (requestCode == 713) {

			if(prefs.getBoolean("is_facebook_login",false)){
				editor = prefs.edit();
				editor.putBoolean("is_facebook_login_success_on_splash",true).apply();
			}

			routeAfterLogin();

		}
	}



	/**
	 * Goes to the deleted-account check only when Firebase has a user and "is_firebase_login" is
	 * set. Otherwise goToHome decides between the home and login screens.
	 */
	private void routeAfterLogin() {

		if (FirebaseUserUtils.isUserLoggedIn() && prefs.getBoolean("is_firebase_login", false)) {
			System.out.println("HomeLoginActivity: calling callHomeFilter() isFirebaseLogin already");

			// This flag is one-shot: it is cleared before callHomeFilter runs, so only the current
			// launch does the remote deletion check.
			boolean checkDeleteStatus = prefs.getBoolean("sp_check_account_delete_after_inapp_benefit", false);

			if (checkDeleteStatus) {
				prefs.edit().putBoolean("sp_check_account_delete_after_inapp_benefit", false).apply();
			}

			callHomeFilter(checkDeleteStatus);

		} else {
			goToHome();
		}


	}



	/**
	 * Has three outcomes. If the check is skipped, it goes home. With checkDeleteStatus set, it
	 * asks the server asynchronously. Without it, the deletion result stored by an earlier check
	 * decides.
	 */
	private void callHomeFilter(boolean checkDeleteStatus) {
		System.out.println("HomeLoginActivity: callHomeFilter(), checkDeleteStatus:" + checkDeleteStatus);
		if (!FirebaseUserUtils.shouldSkipDeleteCheck()) {

			if (checkDeleteStatus) {
				// call to check status, then show different message

				System.out.println("User Delete check user Status after syn.");

				// Runs asynchronously; handleUserDeletedStatus stores the result and continues the
				// navigation.
				FirebaseUserUtils.checkUserDeleted(this::handleUserDeletedStatus);

			} else {
				// normal flow, call to next page
				System.out.println("User Delete check user Status already login");

				// Written by handleUserDeletedStatus. A true value from an earlier launch shows
				// the dialog again without contacting the server.
				boolean isUserDeleteChecked = prefs.getBoolean("is_user_deleted_checked", false);

				if (isUserDeleteChecked) {
					System.out.println("User Delete check IS_USER_DELETED_CHECKED is true show user delete dialog");
					showAccountDeletedDialog();
				} else {
					System.out.println("User Delete check IS_USER_DELETED_CHECKED is false call to home");
					goToHome();
				}
			}
		} else {
			goToHome();
		}
	}




	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error also shows the Play
	 * services error dialog (request code 9000), but still returns false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000);
				Objects.requireNonNull(dialog).show();
			} else {
				Log.i(gcmTag, "This device is not supported.");
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Token registration is queued at most once: the work is skipped once
	 * "fcm_token_generated_new" is true, when AppUtils declines, or when Play services is
	 * unavailable. Any exception is printed and does not stop startup.
	 */
	private void registerFcmToken() {
		try {

			if (AppUtils.shouldRegisterFcm(this)) {
				boolean fcmTokenGenerated = prefs.getBoolean(
						"fcm_token_generated_new", false);
				if (!fcmTokenGenerated) {
					if (checkPlayServices() == true) {
						// Start IntentService to register this application with
						// FCM.
						Intent i = new Intent();
						// Enqueues the registration service with job ID 1001 and an empty Intent;
						// the service does the actual token work.
						JobIntentService.enqueueWork(context, FcmRegistrationIntentService.class, 1001, i);
					}else {
						Log.i(gcmTag, "No valid Google Play Services APK found.");
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Overwrites AppConfig.userDataDir plus the asset name with the bundled asset. An IOException
	 * is only printed, so callers cannot tell that the copy failed.
	 */
	private void copyAssetToFiles(String databaseName)  {
		try {
			copyStream(getResources().getAssets().open(databaseName),  new FileOutputStream( AppConfig.userDataDir + databaseName));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or -1. The nested finally blocks flush and close
	 * the output first, and close the input even if closing the output throws. Both streams are
	 * closed on every path.
	 */
	private void copyStream(InputStream from, OutputStream to) throws IOException {

		try {

			byte[] buffer = new byte[1024];

			int len;

			while ((len = from.read(buffer)) > 0) {
				to.write(buffer, 0, len);
			}

		} finally {

			try {

				if (to != null) {
					try {
						to.flush();
					} finally {
						to.close();
					}
				}

			} finally {
				if (from != null) {
					from.close();
				}

			}

		}
	}

	private void bindLayout() {
		binding = DataBindingUtil.setContentView(this, R.layout.splash_screen);
	}


	/**
	 * The order matters. setupPreferences may finish the activity and leave prefs null, so the
	 * layout and startup sequence run only after that check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Splash Called");

		setupPreferences();
		if (prefs == null) {
			return;
		}

		bindLayout();

		startupSequence();
	}

	/**
	 * Session start and stop are wrapped so that a failure in AppUtils never blocks the lifecycle
	 * call to super.
	 */
	@Override
	protected void onStart() {
		try {
			AppUtils.getInstance(context).startSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AppUtils.getInstance(context).endSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}


	/**
	 * Runs on the main thread before the background task. The task reads extras and
	 * extractionFailCounter, so both are set here before execute is called.
	 */
	private void startupSequence() {

		// Reset on every launch, so the sync with Firebase is treated as not done yet.
		editor.putBoolean("firebase_edubank_synced", false).apply();

		markFirebaseLogin();

		// A missing width reads as 0, so portrait is locked unless a stored width of 600 or more
		// says otherwise.
		if (prefs.getInt("screenWidth", 0) < 600)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		applyTheme(prefs);

		extras = getIntent().getExtras();

		extractionFailCounter = prefs.getInt("extraction_fail_counter", 0);

		registerFcmToken();

		new StartupTask().execute();

	}


	/**
	 * When AppConfig.storageState is 0, the activity reports the problem and finishes without
	 * creating prefs. onCreate relies on that null to stop.
	 */
	private void setupPreferences() {

		AppUtils.loadStorageConfig();

		if (AppConfig.storageState == 0) {

			AppUtils.handleStorageUnavailable(this);

			finish();
			return;
		}
		prefs = getSharedPreferences("myPref",
				MODE_PRIVATE);

		editor = prefs.edit();
		context = getApplicationContext();
	}

	/**
	 * With the system-default preference (true when unset), the app follows the system night mode.
	 * Otherwise GlobalApplication.isDarkMode picks MODE_NIGHT_YES or MODE_NIGHT_NO.
	 */
	private void applyTheme(SharedPreferences prefs) {
		int mode;
		boolean isThemeDefault = prefs.getBoolean("is_theme_system_default", true);
		if (!isThemeDefault){
			boolean isDarkMode = GlobalApplication.getInstance().isDarkMode();
			if (!isDarkMode)
				mode = AppCompatDelegate.MODE_NIGHT_NO;
			else
				mode = AppCompatDelegate.MODE_NIGHT_YES;
		}else

			mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;


		AppCompatDelegate.setDefaultNightMode(mode);
	}


	/**
	 * doInBackground and onPostExecute only delegate, to runStartupWork on the worker thread and
	 * onStartupComplete on the main thread. The returned String is always null.
	 */
	private class StartupTask extends AsyncTask<Void, Void, String> {

		private StartupTask() {
		}

		@Override
		protected void onPreExecute() {
			SplashScreen.this.binding.progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();

		}

		/**
		 * Does the version-change migration, then restarts any unfinished zip extraction. Every
		 * migration step has its own try block, so a failure is printed and the remaining steps
		 * still run.
		 */
		protected String runStartupWork(Void... params) {

			volumeLoaded = SplashScreen.this.prefs.getBoolean("volumeLoaded", false);
			savedAppVersion = SplashScreen.this.prefs.getInt(SplashScreen.this.versionKey, Integer.MIN_VALUE);
			currentAppVersion = readVersionCode(SplashScreen.this.getApplicationContext());

			int sdk = android.os.Build.VERSION.SDK_INT;
			// ProgressBar.setProgress(int, boolean) exists from API 24, which is the first level
			// above M.
			if (sdk > android.os.Build.VERSION_CODES.M) {
				binding.progressBar.setProgress(5, true);
			}

			// For example, a stored version 12 and an installed version 13 take this branch;
			// matching values only move the progress bar to 90.
			if (savedAppVersion != currentAppVersion) {

				if (!BundleConfig.SECONDARY_FLAG)
					AppConfig.refreshAfterUpdate = true;

				// These premium flags are set back to true on every update.
				SplashScreen.this.editor.putBoolean("permission_dialog_on_update", true).apply();
				SplashScreen.this.editor.putBoolean("is_premium_place", true).apply();
				SplashScreen.this.editor.putBoolean("is_premium_language", true).apply();
				SplashScreen.this.editor.putBoolean("is_premium_recipe", true).apply();

				AppConfig.appUpdated = true;

				try{

					// Each table upgrade uses its own GuideDatabase instance and try block, so one
					// failing table does not block the others.
					new GuideDatabase(true).upgradeUserTable();
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					new GuideDatabase(true).upgradeProgressTable();
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					new GuideDatabase(true).upgradeBookmarkTable();
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					new GuideDatabase(true).upgradeCategoryTable();
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					new GuideDatabase(true).upgradeFeedbackTable();
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					new GuideDatabase(true).upgradeHistoryTable();
				}catch (Exception e){
					e.printStackTrace();
				}


				// actions on update

				boolean databasesLoaded = false;
				// databasesLoaded becomes true only if loadDatabases returns normally. Only then
				// is the new version code saved, so a failed load repeats the update path on the
				// next launch.
				try{
					firstLaunchOrUpdate = true;
					SplashScreen.this.loadDatabases();
					databasesLoaded = true;
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					SplashScreen.this.clearCaches();
				}catch (Exception e){
					e.printStackTrace();
				}


				try{
					SplashScreen.this.initPlaces();
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					// Both calls share one try block: if rescheduleAlarms throws, restoreReminders
					// is skipped for this launch.
					SplashScreen.this.rescheduleAlarms();

					SplashScreen.this.restoreReminders();
				}catch (Exception e){
					e.printStackTrace();
				}


				try{
					SplashScreen.this.syncLanguages();
				}catch (Exception e){
					e.printStackTrace();
				}

				try {
					// If the chosen base language no longer has a word column, the first listed
					// language replaces it. An empty list throws inside this try and leaves the
					// choice unchanged.
					String currentLang = SplashScreen.this.prefs.getString("base_lang_selected", "none");
					if(!currentLang.equalsIgnoreCase("none")){
						boolean isPresentPackage = GuideDatabase.getInstance().hasLdWordColumn(currentLang);

						if(!isPresentPackage){
							ArrayList<String> languages = GuideDatabase.getInstance().getLanguages();
							SplashScreen.this.editor.putString("base_lang_selected",languages.get(0)).apply();
						}

					}
				}catch (Exception e){
					e.printStackTrace();
				}


				try{
					String base_lang = SplashScreen.this.prefs
							.getString("base_lang_selected", null);

					// Reads the value again, so it uses the fallback written above, or null if no
					// language was ever chosen.
					new GuideDatabase(true).initTranslations(base_lang);
				}catch (Exception e){
					e.printStackTrace();
				}

				// actions on update
				if (databasesLoaded)
					saveAppVersion(getApplicationContext());

				// Written alongside "versionChange" on every update path, whether or not the
				// version code was saved.
				SplashScreen.this.editor.putBoolean("versionChange", true);
				SplashScreen.this.editor.apply();


			} else {

				// is not update

				if (sdk > android.os.Build.VERSION_CODES.M) {
					binding.progressBar.setProgress(90, true);
				}

			}

			//edubank extaction retry
			boolean isPendingExtraction = SplashScreen.this.prefs
					.getBoolean("retry_extraction_on_splash", false);
			// Restarts a failed edubank extraction from the stored path only after fewer than 3
			// recorded failures.
			if (isPendingExtraction && extractionFailCounter < 3) {
				new ZipExtractTask(context, SplashScreen.this.prefs.getString("downloadedFilePath", "")).execute();
			}

			boolean isExtractionComplete = AppUtils.isExtractionComplete(getApplication());
			boolean isExtractionIncomplete = AppUtils.isExtracting(getApplication());

			// A run marked as extracting but not complete is treated as interrupted. The flag is
			// cleared before the extraction task starts again.
			if (!isExtractionComplete && isExtractionIncomplete) {

				SplashScreen.this.editor.putBoolean("is_extracting", false);
				SplashScreen.this.editor.apply();

				new ZipExtractTask(context, SplashScreen.this.prefs.getString("downloadedFilePath", "")).execute();
			}

			return null;
		}

		/**
		 * Runs on the main thread after the background work. It refreshes records after an update,
		 * schedules notifications if enabled, then either routes straight on or starts the consent
		 * flow. The notification branch and the normal branch differ only in the preference marker
		 * set first.
		 */
		protected void onStartupComplete(String result) {
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
				binding.progressBar.setProgress(100, true);
			}
			if (SplashScreen.this.savedAppVersion != SplashScreen.this.currentAppVersion) {

				syncDataRecords();
			}

			// The default category table is taken from the database only in the SECONDARY_FLAG
			// configuration.
			if (BundleConfig.SECONDARY_FLAG)
				AppConfig.defaultCategoryTable = GuideDatabase.getInstance().getFirstCategoryTable();

			System.out.println("Notification : splash :  pref: " + SplashScreen.this.prefs
					.getBoolean("show_term_of_the_day_notification", true));
			if (SplashScreen.this.prefs
					.getBoolean("show_term_of_the_day_notification", true)) {
				try {
					new NotificationScheduler(SplashScreen.this).schedule();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A launch from a push message or the term-of-the-day notification is recorded, so
			// later screens can react to it.
			if (extras != null && (extras.getBoolean("intentFromGcm") || extras
					.getBoolean("intent_from_termofday"))) {

				SplashScreen.this.editor.putBoolean("intent_from_termofday_preference", true).apply();


				// Consent already settled (not required, or already asked) skips the form: ads are
				// started if the user is on the free tier, and routing continues at once.
				if( SplashScreen.this.prefs
						.getBoolean("is_consent_not_required", false) || SplashScreen.this.prefs
						.getBoolean("is_consent_asked", false )) {

					System.out.println("no call GDPR");

					NavigationDrawerActivity.initAdsIfFree( SplashScreen.this);
					SplashScreen.this.routeAfterLogin();

				}else{

					// Without a network, the consent request is not attempted; the retry/exit
					// dialog is shown instead.
					boolean isMobileNetworkAvailable = AppUtils
							.checkNetworkAndToast(SplashScreen.this, false, "");

					if(!isMobileNetworkAvailable){
						showConsentNetworkError();
					}else{
						SplashScreen.this.requestConsent();
					}
				}


			} else {
				// calling GDPR call
				if (SplashScreen.this.prefs
						.getBoolean("is_consent_not_required", false) || SplashScreen.this.prefs
						.getBoolean("is_consent_asked", false) ){

					System.out.println("no call GDPR");

					NavigationDrawerActivity.initAdsIfFree(SplashScreen.this);

					SplashScreen.this.routeAfterLogin();
				}else {
					boolean isMobileNetworkAvailable = AppUtils
							.checkNetworkAndToast(SplashScreen.this, false, "");

					if(!isMobileNetworkAvailable){
						showConsentNetworkError();
					}else{
						SplashScreen.this.requestConsent();
					}

				}
			}

			// Hidden once routing or the consent flow has been started; navigation itself may
			// finish later, asynchronously.
			SplashScreen.this.binding.progressBar.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return runStartupWork(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onStartupComplete(result);
		}
	}

	/**
	 * Stores the installed versionCode under versionKey; this is what ends the update path on
	 * later launches.
	 */
	private void saveAppVersion(Context context) {
		int vnum = readVersionCode(context);
		editor.putInt(versionKey, vnum).apply();
	}

	/**
	 * Uses the int versionCode from PackageInfo. A missing package is rethrown as an unchecked
	 * RuntimeException.
	 */
	private static int readVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void initPlaces() {
		new GuideDatabase(true).updateFavoriteTableName("World_Historical_Places", "Art_Lovers");
	}


	/**
	 * Only ever sets the flag to true; clearLoginState is what sets it back to false.
	 */
	private void markFirebaseLogin() {
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			editor.putBoolean("is_firebase_login", true);
			editor.apply();
		}
	}

	/**
	 * Reads the home grid categories through the shared GuideDatabase instance and writes them
	 * back through saveRewardedVideos on a new instance.
	 */
	private void syncLanguages() {
		ArrayList<CategoryItem2> rewardedVideos = GuideDatabase
				.getInstance().getHomeGridCategories();
		new GuideDatabase(true).saveRewardedVideos(rewardedVideos);
	}




	/**
	 * Both the completion and failure listeners end in clearLoginState, so local state is reset
	 * whatever the sign-out result.
	 */
	private void signOutFirebase() {

		AuthUI.getInstance()
				.signOut(this)
				.addOnCompleteListener(this, task -> SplashScreen.this.onSignOutSuccess(task))
				.addOnFailureListener(this, e -> onSignOutFailure(e));

	}

	private void onSignOutFailure(final Exception e) {

		System.out.println("User log out FAIL");
		e.printStackTrace();
		clearLoginState();
	}

	private void onSignOutSuccess(final Task<Void> task) {

		System.out.println("User logged out");

		clearLoginState();
	}

	/**
	 * Resets the login, premium, billing and notification flags and the interstitial counters,
	 * clears the in-memory sync flags and the user tables, then signs out of FirebaseAuth after a
	 * delay.
	 */
	private void clearLoginState() {
		editor = prefs.edit();
		editor.putBoolean("is_firebase_login", false).apply();
		editor.putBoolean("edubank_firebase_login_dialog_shown", false)
				.apply();

		editor.putBoolean("is_premium_all", false).apply();
		editor.putBoolean("is_premium_ad", false).apply();
		editor.putBoolean("is_premium_place", true).apply();

		// clear billing purchase preferences
		editor.putBoolean("get_purchased_inapp_billing_client", false).apply();


		editor.putBoolean("show_term_of_the_day_notification", true)
				.apply();
		editor.putBoolean("firebase_edubank_synced", false).apply();
		editor.putBoolean("sp_user_account_deleted", false).apply();

		editor.putInt("nearbyInterstitial", 0).apply();
		editor.putInt("entityInterstitial", 0).apply();
		editor.putInt("detailInterstitial", 0).apply();
		editor.putInt("premiumInterstitial", 0).apply();
		editor.putInt("searchInterstitial", 0).apply();
		editor.putInt("subcatInterstitial", 0).apply();

		System.out.println("Progress check : signout clicked");


		AppConfig.loginSynced = false;
		AppConfig.progressSynced = false;

		new GuideDatabase(true).clearUserData();
		new GuideDatabase(true).clearUserFeedback();

		// The Handler posts to the calling thread's looper. After 1000 ms it signs out of
		// FirebaseAuth and restarts the app at CheckSDCard.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				FirebaseAuth.getInstance().signOut();


				System.out.println("Splash Called : splash: logout called");
				Intent loginIntent = new Intent(
						SplashScreen.this,
						CheckSDCard.class);

				// CLEAR_TASK together with NEW_TASK clears the existing task, so Back cannot
				// return to the signed-out screens.
				loginIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				loginIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(loginIntent);
				finish();
			}
		}, 1000);

	}


	/**
	 * Called from loadDatabases on the worker thread and again from onStartupComplete after an
	 * update. It records the current language keys as installed packages and moves the progress
	 * bar to 80.
	 */
	public void syncDataRecords() {
		List languages = GuideDatabase.getInstance()
				.getLanguageKeys();
		new GuideDatabase(true).insertInstalledPackages(languages);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			binding.progressBar.setProgress(80, true);
		}

	}

	/**
	 * Removes every favorite that GuideDatabase.isLocked reports as locked, checking each by id,
	 * table name and category.
	 */
	public void restoreReminders() {

		ArrayList<CategoryItem2> favoritesList;
		favoritesList = new GuideDatabase(true)
				.getAllFavorites();

		for (int i = 0; i < favoritesList.size(); i++) {

			boolean isLocked = GuideDatabase.getInstance().isLocked(this, favoritesList
							.get(i).getId(), favoritesList.get(i).getTableName(),
					favoritesList.get(i).getCategory());

			if (isLocked){
				new GuideDatabase(true)
						.deleteFavoriteWithUpgrade(this,
								favoritesList.get(i).getId(),
								favoritesList.get(i).getTableName());
			}
		}
	}

	public void clearCaches() {

		new GuideDatabase(true).recreateCrossPromotionTable();

	}

	/**
	 * Goes over favorites that have a non-null table name. With SECONDARY_FLAG each one is set to
	 * AppConfig.defaultCategoryTable; otherwise each keeps its own table name.
	 */
	public void rescheduleAlarms() {
		ArrayList<CategoryItem2> favoriteItems = new GuideDatabase(true).getFavoriteItems();
		boolean useDefaultTable = BundleConfig.SECONDARY_FLAG;
		int i = 0;
		if (useDefaultTable) {
			for (; i < favoriteItems.size(); i++) {
				if (favoriteItems.get(i).getTableName() != null) {
					new GuideDatabase().setFavoriteTable(favoriteItems.get(i).getName(), AppConfig.defaultCategoryTable);
				}
			}
		} else {
			for (; i < favoriteItems.size(); i++) {
				if (favoriteItems.get(i).getTableName() != null) {
					GuideDatabase.getInstance().setFavoriteTable(favoriteItems.get(i).getName(),
							favoriteItems.get(i).getTableName());
				}
			}
		}
	}

	/**
	 * Stores the server result so that later launches can decide without asking again. Then it
	 * either shows the deleted-account dialog or goes home.
	 */
	private void handleUserDeletedStatus(boolean isUserDeleted) {
		if (isUserDeleted) {
			// USER IS DELETED
			System.out.println("User Delete account get status isUserDeleted is true, show delete user dialog");
			// dialog indicator for delete user, read by later starts
			prefs.edit().putBoolean("is_user_deleted_checked", true).apply();
			showAccountDeletedDialog();
		} else {
			// continue normal flow,
			System.out.println("User Delete account get status isUserDeleted is false, call to home");
			prefs.edit().putBoolean("is_user_deleted_checked", false).apply();

			goToHome();
		}
	}

	/**
	 * Has three outcomes. A signed-in user whose purchases were not yet fetched waits for
	 * loadPurchaseBenefits. A signed-in user whose purchases were fetched goes straight to
	 * ActivityHomeNew. Anyone without a Firebase user goes to LoginActivity.
	 */
	private void goToHome() {
		Intent homeIntent;
		Bundle bundle;


		FirebaseAuth auth = FirebaseAuth.getInstance();
		if (auth.getCurrentUser() != null) {

			boolean isGetPurchaseData = prefs.getBoolean("get_purchased_inapp_billing_client", false);

			if (!isGetPurchaseData) {
				// Both callbacks open ActivityHomeNew with the same extras, so a failed benefit
				// lookup still reaches the home screen.
				AppHelper.loadPurchaseBenefits(this, new BenefitIdCallback() {

					@Override
					public void onFailure() {
						Bundle bundle;
						Intent homeIntent = new Intent(SplashScreen.this,
								ActivityHomeNew.class);
						homeIntent
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						homeIntent
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (extras == null) {
							bundle = new Bundle();
							extras = bundle;
						}

						extras.putBoolean("isAppFirstLaunchOrUpdate",
								firstLaunchOrUpdate );
						homeIntent.putExtras(extras);
						startActivity(homeIntent);
						finish();

					}

					@Override
					public void onSuccess(int mBenefitId) {
						Intent homeIntent;
						Bundle bundle;
						// A benefit id of 1 or more grants the ad-free and premium-all flags; 0 or
						// below leaves them unchanged.
						if (mBenefitId > 0) {

							editor.putBoolean("is_premium_ad", true).apply();
							editor.putBoolean("is_premium_all", true).apply();

							System.out.println("Splash Called : staticmethods.setPrefVenefits : 3625");

							// already have purchase from inapp
							homeIntent = new Intent(
									SplashScreen.this,
									ActivityHomeNew.class);

							homeIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							homeIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							if (extras == null) {

								bundle = new Bundle();
								extras = bundle;
							}


						} else {



							homeIntent = new Intent(
									SplashScreen.this,
									ActivityHomeNew.class);
							homeIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							homeIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (extras == null) {

								bundle = new Bundle();
								extras = bundle;
							}


						}

						extras.putBoolean("isAppFirstLaunchOrUpdate",
								firstLaunchOrUpdate );
						homeIntent.putExtras(extras);
						startActivity(homeIntent);
						finish();

					}

				});

				// Returns here because the callback starts the next activity and finishes;
				// otherwise a second home Intent would be sent.
				return;


			}

			homeIntent = new Intent(this,
					ActivityHomeNew.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extras == null) {
				bundle = new Bundle();
				extras = bundle;
			}
		} else {

			homeIntent = new Intent(this, LoginActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extras == null) {
				bundle = new Bundle();
				extras = bundle;
			}
		}
		extras.putBoolean("isAppFirstLaunchOrUpdate",
				firstLaunchOrUpdate );
		homeIntent.putExtras(extras);
		startActivity(homeIntent);
		finish();
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which signs the user out.
	 */
	public void showAccountDeletedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(R.string.user_account_deleted_msg)
				.setPositiveButton(R.string.ok, (dialog, which) -> onAccountDeletedConfirmed(dialog, which))
				.setCancelable(false);


		builder.show();
	}

	private void onAccountDeletedConfirmed(DialogInterface dialog, int which) {
		signOutFirebase();
		dialog.dismiss();
	}


	/*Extract all zip and create database.**/
	private void loadDatabases() {
		// Sets up user.db and then unpacks every bundled zip. If the volume was already loaded,
		// the existing file only gets its tables created; otherwise user.db is copied from assets.
		// The copy is repeated if the file is still missing afterwards.
		dataPath = AppConfig.userDataDir;

		AssetManager assetManager = this.getAssets();

		InputStream inputStream = null;


		System.out.println("Tag loadData()" + dataPath);

		if (volumeLoaded) {
			GuideDatabase userDb = new GuideDatabase(true);
			userDb.createTables();

		} else {
			copyAssetToFiles("user.db");
		}

		editor.putBoolean("volumeLoaded", true).apply();

		File f_db = new File(AppConfig.userDataDir + "user.db");
		if (!f_db.exists()) {
			copyAssetToFiles("user.db");
			editor.putBoolean("volumeLoaded", true).apply();
		}

		new GuideDatabase(true).createFeedbackTable();




		// For each country guide zip, the asset is opened (null on IOException), any existing
		// country_guide.db is deleted, and the zip is extracted into AppConfig.databaseDir. Both
		// branches extract, so the database is always replaced.
		for (int i = 0; i < BundleConfig.COUNTRY_GUIDE_ZIPS.length; i++) {
			System.out.println("Production db name : " + BundleConfig.COUNTRY_GUIDE_ZIPS[i]);

			try {
				inputStream = assetManager.open(BundleConfig.COUNTRY_GUIDE_ZIPS[i]);
				System.out.println("InputStream : " + inputStream);
			} catch (IOException e) {
				e.printStackTrace();
				inputStream = null;
			}

			File productionFile = new File(AppConfig.databaseDir + "/country_guide/"
					+ "country_guide.db");




			// On API 27 and higher the database is opened once through CountryGuideDbHelper and
			// closed before the file check below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

				CountryGuideDbHelper sqLiteOpenHelper = new CountryGuideDbHelper(getApplication(), AppConfig.databaseDir + "/country_guide/"
						+ "country_guide.db");
				SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
				db.getPath();
				db.close();
			}

			if (!productionFile.exists()) {
				System.out.println("production db not existed");

				ZipExtractor extractor = new ZipExtractor(inputStream, AppConfig.databaseDir
						+ "/", BundleConfig.COUNTRY_GUIDE_ZIPS[i]);
				extractor.extract();

			} else {
				System.out.println("production db already existed");
				System.out.println("Production file exists");

				productionFile.delete();
				ZipExtractor extractor = new ZipExtractor(inputStream, AppConfig.databaseDir
						+ "/", BundleConfig.COUNTRY_GUIDE_ZIPS[i]);
				extractor.extract();
			}
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			binding.progressBar.setProgress(35, true);
		}


		// Splitting "audios" on dots leaves "audios"; if that directory already exists under
		// dataPath, the audio pack is marked as downloaded.
		String audioFileName = "audios";
		String audioDirName = audioFileName.split("\\.")[0];
		File audioDir = new File(dataPath + "/" + audioDirName);
		if (audioDir.exists()) {

			editor.putBoolean("audio_pack_downloaded", true).apply();
		}

		// CALL FOR AUDIOS EXTRACTION, OTHER ZIPS
		for (int i = 0; i < BundleConfig.BUNDLED_ZIP_FILES.length; i++) {

			// The folder name is the text before the first dot, so "a.zip" maps to folder "a". An
			// existing entry at that path is deleted before the zip is extracted again.
			String fileName = BundleConfig.BUNDLED_ZIP_FILES[i];
			String fullFileName = BundleConfig.BUNDLED_ZIP_FILES[i];
			String[] splitName = fullFileName.split("\\.");
			String fileNameWithoutExtension = splitName[0];

			try {
				inputStream = assetManager.open(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				inputStream = null;
			}

			File file = new File(dataPath + "/" + fileNameWithoutExtension);

			ZipExtractor extractor;
			if (!file.exists()) {

				extractor = new ZipExtractor(inputStream, dataPath + "/", fileName);

			} else {
				file.delete();
				extractor = new ZipExtractor(inputStream, dataPath + "/", fileName);
			}

			extractor.extract();
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			binding.progressBar.setProgress(90, true);
		}

		syncDataRecords();

	}


	/**
	 * The dialog cannot be cancelled, and its OK button continues to routeAfterLogin, so a consent
	 * error never stops startup.
	 */
	private void showGdprError(int code){
		int message;
		// error code 2 is a network error
		if(code == 2){
			message = R.string.gdpr_net_error_msg;
		}else{
			message = R.string.gdpr_error_msg;
		}

		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(SplashScreen.this)
				.setCancelable(false)
				.setMessage(message).setPositiveButton(R.string.ok, (dialog1, which) -> onErrorDialogConfirmed(dialog1, which));
		dialog.show();
	}


	private void onErrorDialogConfirmed(DialogInterface dialog, int which) {
		dialog.dismiss();
		routeAfterLogin();
	}

	/**
	 * Loads consent information; once the form step reports back, onConsentFormDismissed starts
	 * ads and routes onward.
	 */
	private void requestConsent(){
		loadConsentInfo( result -> onConsentFormDismissed(result));
	}


	/**
	 * requestConsentInfoUpdate is asynchronous: success leads to showConsentForm, failure to
	 * onConsentInfoError. The canRequestAds check below runs right after the request is sent, so
	 * it reflects the consent state already stored on the device.
	 */
	private void loadConsentInfo(ConsentCallback callback) {

		ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> SplashScreen.this.showConsentForm(consentInformation, callback),
				formError -> onConsentInfoError(formError));

		if (consentInformation.canRequestAds()) {
			NavigationDrawerActivity.initAdsIfFree(this);
		}
	}


	/**
	 * Clears the in-progress guard before showing the error dialog, so a later retry can load the
	 * form again.
	 */
	private void onConsentInfoError(FormError formError) {
		System.out.printf("consentInformation %s: %s%n", formError.getErrorCode(),
				formError.getMessage());
		consentInProgress = false;

		showGdprError(formError.getErrorCode());

	}

	/**
	 * Called after the form step. An error shows the error dialog. When ads are allowed, the
	 * consent status is recorded and the callback continues to routing. When they are not and
	 * there was no error, it routes directly.
	 */
	private void onConsentInfoUpdated(ConsentInformation consentInformation, ConsentCallback callback, FormError loadAndShowError) {

		if (loadAndShowError != null) {
			System.out.printf("consentInformation %s: %s%n", loadAndShowError.getErrorCode(),
					loadAndShowError.getMessage());
			consentInProgress = false;
			showGdprError(loadAndShowError.getErrorCode());
		} else{
			System.out.println("consentInformation loadAndShowError not null");
		}

		if (consentInformation.canRequestAds()) {

			// consent status: 1 not required, 3 obtained, 2 required, 0 unknown
			if(consentInformation.getConsentStatus() == 1){
				System.out.println("consentInformation not required");
				consentInProgress = false;
				SplashScreen.this.editor.putBoolean("is_consent_not_required", true).apply();
			}else if(consentInformation.getConsentStatus() == 3){
				System.out.println("consentInformation obtained");
				consentInProgress = false;
				SplashScreen.this.editor.putBoolean("is_consent_asked", true).apply();
			}else if(consentInformation.getConsentStatus() == 2){
				System.out.println("consentInformation required");
				consentInProgress = false;
			}else if(consentInformation.getConsentStatus() == 0){
				System.out.println("consentInformation unknown");
				consentInProgress = false;
			}else{
				// A status other than 0 to 3 returns here, without invoking the callback or
				// routing.
				return;
			}

			callback.onResult(1);
		} else if (loadAndShowError == null) {
			// No ads may be requested (consent required and not given), but the app goes on.
			consentInProgress = false;
			routeAfterLogin();
		}
	}


	private void onConsentFormDismissed(int activityCode) {
		NavigationDrawerActivity.initAdsIfFree(this);

		routeAfterLogin();
	}

	/**
	 * A second call while a form is loading only logs and returns, so two forms are never stacked.
	 */
	private void showConsentForm(ConsentInformation consentInformation, ConsentCallback callback) {
		if (!consentInProgress) {
			consentInProgress = true;
			UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> onConsentInfoUpdated(consentInformation, callback, loadAndShowError));
		} else {
			System.out.println("GDPR form show no call");
		}
	}



	/**
	 * Cannot be cancelled: Retry checks the network again, and Exit shuts the app down.
	 */
	private void showConsentNetworkError() {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.gdpr_net_error_msg)
				.setPositiveButton(R.string.retry, (dialog12, which) -> onRetryClicked(dialog12, which))
				.setNegativeButton(R.string.exit, (dialog1, which) -> onExitClicked(dialog1, which));
		dialog.show();
	}

	/**
	 * Finishes this activity and its affinity stack, then kills the process, so nothing of the app
	 * keeps running.
	 */
	private void onExitClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
		ActivityCompat.finishAffinity(this);
		Process.killProcess(Process.myPid());
	}


	/**
	 * When the network is still missing, the same dialog is shown again; otherwise the consent
	 * request starts. The old dialog is dismissed in both cases.
	 */
	private void onRetryClicked(DialogInterface dialog, int which) {
		boolean isMobileNetworkAvailable = AppUtils
				.checkNetworkAndToast( this, false, "");

		if(!isMobileNetworkAvailable){
			this.showConsentNetworkError();
		}else{
			this.requestConsent();
		}

		dialog.dismiss();
	}

}
