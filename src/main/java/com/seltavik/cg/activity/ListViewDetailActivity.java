/*
 * Shows the detail screen for one entry read from the local guide database: its name, an image
 * sized from a stored screen height, and its field names and values in an expandable list that
 * stays fully open. onCreate wires the views and calls loadTermDetails, which loads the entry for
 * the intent's term_id and table_name and attaches the favourite and share handlers. Favourites
 * are always written locally and, when a Firebase user exists, mirrored to a Firestore document.
 * Writing a review needs a user, so a login dialog leads either to the FirebaseUI email flow or to
 * anonymous sign-in; the flags loginInProgress, awaitingLoginFavourite and loginDialogShowing
 * carry that state through the callbacks and onResume until UserFeedbackActivity is opened for
 * result. On back, review_edited and edubank_removed go back to the caller.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.cg.macedonia.R;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import adapters.TermDetailAdapter;
import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;

import model.CategoryItem2;
import model.UserProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@SuppressWarnings({ "deprecation", "rawtypes", "unused", "ResultOfMethodCallIgnored", "MissingPermission" })
public class ListViewDetailActivity extends NavigationDrawerActivity {

	// Set from UserFeedbackActivity's result, sent back to it on the next openFeedback, and
	// returned to the caller in onBackPressed.
	private boolean reviewEdited;
	private TextView entityNameView,nextView,previousView;
	private ExpandableListView detailList;
	private ImageView termImage,autoplayButton,autoplayPauseButton,favButton;
	private LinearLayout headerLayout;
	private RelativeLayout factLayout,spkLayout;
	private ImageView factImage,editContributeButton;
	private ProgressBar progressBar;
	private int termPosition,termId;
	private LinearLayout shareLayout;
	private Bundle intentExtras;
	private CategoryItem2 termData;
	private View adSeparator;
	private ImageView writeReviewButton;
	// True while a login was started from the favourite button; the anonymous sign-in callback and
	// onResume clear it, and while it is set neither of them opens the review screen.
	private boolean awaitingLoginFavourite = false;
	private int selectedIndex;

	// The "myPref" preferences file opened in onCreate; holds the stored screen height, the
	// rating-prompt counters and the one-time login-dialog flag. Writes go through the inherited
	// prefsEditor.
	private SharedPreferences prefs8;
	// Created lazily on the first favourite add or remove that has a user id.
	FirebaseFirestore firestore;
	// Filled from termData in loadTermDetails; keyList and valueList are parallel, so index i of
	// one pairs with index i of the other.
	private ArrayList keyList;
	private ArrayList valueList;

	private ToggleButton speakToggle;
	// The intent's table_name lowercased, except "Celebrity_Cells", which keeps its case; used as
	// the Firestore document under user_contribution.
	private String tableName;

	private Bitmap termBitmap;

	private String termName;
	private String shareText;

	private String imageName;
	private boolean isFavourite = false;
	private boolean isSharing = false;
	private boolean isAnimating = true;
	private boolean isSpeaking = false;
	private Bitmap factBitmap = null;
	// Set once a favourite is removed and never cleared, so the caller learns of any removal made
	// during this screen's life.
	private boolean edubankRemoved = false;
	private boolean isPremiumAd = false;
	// Gates onRequestPermissionsResult so only a request that set this flag leads to a share.
	private boolean permissionPending = false;
	// True while the custom login dialog is on screen, so onResume does not treat that resume as a
	// finished login.
	private boolean loginDialogShowing = false;
	// Request codes that onActivityResult uses to tell the FirebaseUI result from the
	// feedback-screen result.
	private final int RC_SIGN_IN = 990;
	private final int REQUEST_REVIEW = 720;

	// Signs in anonymously once the network check passes, with a toast when it fails. On success
	// the follow-up depends on which flow started the login; a failed task does nothing, so
	// loginInProgress stays set.
	private void reloadUserThenStart(final Intent intent, final boolean shouldReload, final boolean shouldTearDown) {
		final boolean connected = AppUtils.checkNetworkAndToast(this, true, null);

		if (connected) {
			FirebaseAuth.getInstance().signInAnonymously()
					.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(@NonNull Task<AuthResult> task) {
							if (task.isSuccessful()) {
								AuthResult result = task.getResult();
								System.out.println("AnonymousLogin succeded-- Uid: " + result.getUser().getUid());

								// The favourite flag is tested first, so a favourite-triggered
								// login never opens the review screen even if loginInProgress is
								// also set.
								if (awaitingLoginFavourite) {
									awaitingLoginFavourite = false;

									onGuestLogin(true, true);
								} else if (loginInProgress) {
									// Cleared before openFeedback so the onResume that follows
									// does not open the feedback screen a second time.
									loginInProgress = false;

									openFeedback();

									onGuestLogin(true, false);
								} else {
									onGuestLogin(true, true);
								}
							}
						}
					});
		}
	}

	// Launches the FirebaseUI sign-in activity with the email provider only; its result reaches
	// onActivityResult under RC_SIGN_IN. If building or starting the intent throws, the trace is
	// printed and nothing is launched.
	private void startAuthUi(final Intent intent, final boolean shouldReload, final boolean shouldTearDown) {
		final boolean connected = AppUtils.checkNetworkAndToast(this, true, null);

		if (connected) {

            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );

            try {
                startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers)
                        .setTosAndPrivacyPolicyUrls("http://www.vendor.example/terms.php", "http://www.vendor.example/privacy.php")
                        .setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(), RC_SIGN_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {

		case REQUEST_REVIEW: {
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK updates the flag; any other result keeps the previous value.
				reviewEdited = intent.getBooleanExtra("review_edited", false);
			}

			final boolean connected = AppUtils.checkNetworkAndToast(this, false, null);

			// Counts contributions for the rating prompt. Every second counted contribution resets
			// the counter and may ask for a review. Example: a stored 1 becomes 2, is reset to 0
			// and the time check runs; a stored 0 becomes 1 and is saved with no prompt.
			if (connected && prefs8.getBoolean("is_contribution_happened", false)) {
				long contribute_entity_count = prefs8.getLong("appirater_contribute_entity_count", 0);
				contribute_entity_count++;
				prefsEditor.putLong("appirater_contribute_entity_count", contribute_entity_count).apply();
				long launch_date = prefs8.getLong("date_firstlaunch", 0);
				// When the already-rated flag is set, the counter still increases but is never
				// reset and no prompt is shown.
				if (prefs8.getBoolean("appirater_show_after_already_rated", false) == false) {
					if (contribute_entity_count >= 2) {
						prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
						// Three ways to prompt: the rate flag plus 15 days since date_firstlaunch
						// (1440*60*15*1000 = 1,296,000,000 ms, within int range); the remind-later
						// flag plus one day (86,400,000 ms); or neither flag set, which prompts at
						// once.
						if ((prefs8.getBoolean("appirate_show_after_on_rate", false) && System
								.currentTimeMillis() >= (launch_date + (1440 * 60 * 15 * 1000)))
								|| (prefs8.getBoolean("appirater_show_after_remind_later",
										false) && System
										.currentTimeMillis() >= (launch_date + (1440 * 60 * 1 * 1000)))
								|| (!prefs8.getBoolean("appirate_show_after_on_rate",
										false) && !prefs8.getBoolean(
										"appirater_show_after_remind_later", false)))
							AppUtils.requestInAppReview(this);
					}
				}
				// Cleared only when the network check passes, so a contribution made offline is
				// still counted on a later REQUEST_REVIEW result.
				prefsEditor.putBoolean("is_contribution_happened", false).apply();
			}

			break;
		}
		case RC_SIGN_IN: {
			// On success the inherited onEduReviewLogin takes over; any other result clears
			// loginInProgress, and because onActivityResult runs before onResume, the feedback
			// screen is not opened.
			if (resultCode == RESULT_OK) {
				onEduReviewLogin(true, true);
			} else {
				loginInProgress = false;
			}

			break;
		}
		}

	}


	@Override
	public void onBackPressed() {
		// Always finishes with RESULT_OK, carrying both flags even when nothing changed.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("review_edited", reviewEdited);
		returnIntent.putExtra("edubank_removed", edubankRemoved);

		setResult(RESULT_OK, returnIntent);

		this.finish();

	}

	private void onNavigateBackClicked(final View view) {
		onBackPressed();
	}

	@Override
	public Bitmap toCircleBitmap(final Bitmap bitmap) {
		// square output, sized by the bitmap's width
		int width = bitmap.getWidth();
		int height = bitmap.getWidth();

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Path path = new Path();
		final float centerX = (width - 1) / 2.0f;
		final float centerY = (height - 1) / 2.0f;
		float radius = Math.min((float) width, (float) height) / 2.0f;
		path.addCircle(centerX, centerY, radius, Path.Direction.CCW);

		// The clip must be set before drawBitmap so only pixels inside the circle are painted; the
		// rest stays transparent in the ARGB_8888 output.
		canvas.clipPath(path);

		Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // defines rectangle in source are to
																				// be extracted
		Rect destRect = new Rect(0, 0, width, height); // defines rectangle to be rendered on
		canvas.drawBitmap(bitmap, sourceRect, destRect, null); // draw bitmap to given rect

		return output;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_detail_view);

		drawerToggleEnabled = false;

		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onNavigateBackClicked(view);
			}
		});

		setupBannerAd();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Mode 0 is Context.MODE_PRIVATE.
		prefs8 = getSharedPreferences("myPref", 0);
		isPremiumAd = prefs8.getBoolean("is_premium_ad", false);

		flyerEnabled = false;

		entityNameView = (TextView) findViewById(R.id.txt_entityName);

		entityNameView.setMovementMethod(new ScrollingMovementMethod());
		detailList = (ExpandableListView) findViewById(R.id.termDetaillist);

		nextView = (TextView) findViewById(R.id.next);
		previousView = (TextView) findViewById(R.id.previous);

		autoplayButton = (ImageView) findViewById(R.id.autoplay);
		autoplayButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_audio_play));
		autoplayPauseButton = (ImageView) findViewById(R.id.autoplaypause);
		favButton = (ImageView) findViewById(R.id.iv_fav_btn);
		favButton.setVisibility(View.VISIBLE);
		speakToggle = (ToggleButton) findViewById(R.id.speak);
		spkLayout = (RelativeLayout) findViewById(R.id.spk_layout);
		editContributeButton = (ImageView) findViewById(R.id.editContribute);

		factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage = (ImageView) findViewById(R.id.fact_image);

		progressBar = (ProgressBar) findViewById(R.id.userProgress);
		progressBar = (ProgressBar) findViewById(R.id.userProgress);
		writeReviewButton = (ImageView) findViewById(R.id.write_review);

		progressBar.setVisibility(View.GONE);

		termImage = (ImageView) findViewById(R.id.term_image);
		headerLayout = (LinearLayout) findViewById(R.id.linearTopHeader);
		headerLayout.measure(0, 0);
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main_parent_layout);
		parentLayout.measure(0, 0);

		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		adSeparator = findViewById(R.id.ad_separator);

		termImage.measure(0, 0);
		int headerHeight;

		int screenHeight = prefs8.getInt("screenHeight", 0);
		headerLayout.getHeight();
		headerHeight = headerLayout.getMeasuredHeight();
		// The image side is the part of the screen left after a header taken as 81.5% of the
		// stored height. Example: screenHeight 1000 gives headerHeight 815 and height 185; a
		// missing value (0) gives 0.
		headerHeight = (int) (screenHeight * 0.815);
		int height = screenHeight - headerHeight;
		System.out.println("Height= ".concat(String.valueOf(height)));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
		// The side is treated as dp and converted to pixels, then applied to both dimensions.
		// Example: 185 at density 2.0 gives a 370 px square.
		int h = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		termImage.getLayoutParams().height = h;
		termImage.getLayoutParams().width = h;

		final Intent intent = getIntent();
		intentExtras = getIntent().getExtras();

		// "Celebrity_Cells" is matched without regard to case and kept in its own case; every
		// other table name is lowercased. A missing table_name extra throws here.
		if (intentExtras.getString("table_name").toLowerCase()
				.equalsIgnoreCase(("Celebrity_Cells".toLowerCase()))) {
			tableName = "Celebrity_Cells";
		} else {
			tableName = intentExtras.getString("table_name").toLowerCase();
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		termPosition = intent.getIntExtra("termpos", 0);
		// Runs before termId is set below; termId is read only later, by openFeedback after a
		// click.
		loadTermDetails();
		if (!isPremiumAd) {
			// For non-premium users the fact counter rises by one per opened entry until it
			// reaches the inherited factInterval, then stays there.
			if (prefs8.getInt("sp_app_fact_counter", 0) < factInterval) {
				System.out.println("Fact interval below");
				prefsEditor.putInt("sp_app_fact_counter",
						prefs8.getInt("sp_app_fact_counter", 0) + 1).apply();
			}
		}
		writeReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {


				// Without a user, a failed network check shows the login-required toast and stops.
				// Otherwise the review path is marked in progress and the dialog opens; login
				// completion then leads to openFeedback.
				if (FirebaseAuth.getInstance().getCurrentUser() == null) {
					final boolean connected = AppUtils.checkNetworkAndToast(
							ListViewDetailActivity.this,
							true, getResources().getString(R.string.internet_connection_to_login));

					if (connected) {
						awaitingLoginFavourite = false;
						loginInProgress = true;

						showLoginDialog(null, true, null, null, false, true);
					}
				} else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					openFeedback();
				}
			}
		});

		speakToggle.setChecked(true);

		termId = intentExtras.getInt("term_id");

	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {

		if (permissionPending) {
			permissionPending = false;

			// The share runs whether or not the permission was granted; the toast only reports the
			// outcome.
			boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			shareTermImage();

			Toast.makeText(getApplicationContext(), result ? "Permission granted" : "Permission denied",
					Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// A favourite-triggered login only has its flag cleared here. A review login that is not
		// waiting on the dialog opens the feedback screen on the first resume.
		if (awaitingLoginFavourite) {
			awaitingLoginFavourite = false;
		} else if (loginInProgress && !loginDialogShowing) {
			loginInProgress = false;
			openFeedback();
		}

	}

	private void openFeedback() {
		// Cleared because leaving for the feedback screen ends any dialog state; the result
		// returns under REQUEST_REVIEW.
		loginDialogShowing = false;

		Intent intent = new Intent(this, UserFeedbackActivity.class);
		intent.putExtra("term_id", termId)
				.putExtra("term_name", termName)
				.putExtra("imageName", imageName)
				.putExtra("table_name", intentExtras.getString("table_name"))
				.putExtra("detail_view_type", "list_view")
				.putExtra("review_edited", reviewEdited);
		startActivityForResult(intent, REQUEST_REVIEW);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void addFavouriteToFirestore(final Bundle details) {
		// The local favourite row is written first, so it exists even when there is no user id or
		// the Firestore write fails.
		new GuideDatabase(true).addEntityToFavorites(
						termData.getId(), termData.getName(), termData.getImageName(),
						details.getString("table_name"),
						GuideDatabase.getInstance().getCategoryNameToShow(details.getString("table_name")),
						"list_view".toLowerCase(), 0);

		final String userId = getAppKey();

		if (userId != null) {
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}

			// Document id is the lowercased table name, an underscore and the entry id. Example:
			// table "Animal" and id 42 give "animal_42", stored at
			// user_contribution/{tableName}/user_collection/{userId}/favourite_collection/animal_42.
			final String id = details.getString("table_name").toLowerCase() + "_" + termData.getId();
			final Map data = new UserProfile(
					termData.getId(), termData.getName().toLowerCase(),
					details.getString("table_name").toLowerCase(),
					termData.getImageName(), "992", "Macedonia").toMap();

			firestore.collection("user_contribution").document(tableName)
					.collection("user_collection").document(userId)
					.collection("favourite_collection").document(id)
					.set(data).addOnCompleteListener(this, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull final Task<Void> task) {
							// Only a successful write marks the local row as synced; a failure is
							// logged and the row stays unsynced.
							if (task.isSuccessful()) {
								favButton.setImageDrawable(getResources()
										.getDrawable(R.drawable.edubank_red));

								(new GuideDatabase(true)).markFavoriteSynced(termData.getId(),
										details.getString("table_name"));

								Log.d("Firestore", "Added in edubank");
							}
						}
					}).addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(@NonNull final Exception e) {
					Log.w("Firestore", "Error adding in edubank", e);
				}
			});
		}

	}

	private void showLoginDialog(final Intent intent, final boolean withStyles, final String msgText,
			final String laterText, final boolean shouldReload, final boolean shouldTearDown) {
		FirebaseAuth auth = FirebaseAuth.getInstance();
		// Does nothing when a user is already signed in. withStyles shows the custom three-choice
		// dialog; otherwise the FirebaseUI flow starts directly.
		if (auth.getCurrentUser() == null) {
			if (withStyles) {
				loginDialogShowing = true;

				final Dialog dialog = new Dialog(new ContextThemeWrapper(
						ListViewDetailActivity.this,
						R.style.MyCustomDialogThemeWithParentWidth));

				dialog.setContentView(R.layout.dialog_firebase_login);

				((TextView) dialog.findViewById(R.id.login_title))
						.setText(R.string.user_login_text);
				((TextView) dialog.findViewById(R.id.login_msg)).setText(msgText != null ? msgText
						: getString(R.string.edubank_login_advantage_alert));

				LinearLayout llEmail = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
				((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);

				LinearLayout llGuest = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);

				((TextView) dialog.findViewById(R.id.login_guest))
						.setText(R.string.sign_in_guest_login_text);

				LinearLayout llLater = (LinearLayout) dialog.findViewById(R.id.ll_later);
				((TextView) dialog.findViewById(R.id.login_later)).setText(laterText != null ? laterText
						: getString(R.string.later));

				llEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						loginDialogShowing = false;

						startAuthUi(intent, shouldReload, shouldTearDown);

						dialog.dismiss();
					}
				});

				llGuest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						loginDialogShowing = false;

						reloadUserThenStart(intent, shouldReload, shouldTearDown);

						dialog.dismiss();
					}
				});

				llLater.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						loginDialogShowing = false;
						// Later also ends the review login, so onResume will not open the feedback
						// screen.
						loginInProgress = false;
						dialog.dismiss();
					}
				});

				// Not cancelable, so the dialog closes only through its three rows, each of which
				// clears loginDialogShowing.
				dialog.setCancelable(false);
				dialog.show();
			} else {
				startAuthUi(null, shouldReload, shouldTearDown);
			}
		}
	}

	private void removeFavouriteFromFirestore(final Bundle details) {
		// Deletes the same document addFavouriteToFirestore writes. It is called from a background
		// executor, but the listeners are registered with the activity, so the icon change runs on
		// the main thread.
		final String userId = getAppKey();

		if (userId != null) {
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}

			final String id = details.getString("table_name").toLowerCase() + "_" + termData.getId();

			firestore.collection("user_contribution").document(tableName)
					.collection("user_collection").document(userId)
					.collection("favourite_collection").document(id)
					.delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(final Void aVoid) {
							favButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.edubank_grsy));
							Log.d("Firestore", "DocumentSnapshot successfully deleted!");
						}
					})
					.addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(@NonNull final Exception e) {
							Log.w("Firestore", "Error deleting document", e);
						}
					});
		}
	}

	private void shareTermImage() {
		// Captures the window as a bitmap on the main thread, saves it as a JPEG in the
		// background, then offers it through a share chooser. In the shown code this runs only
		// from onRequestPermissionsResult.
		new AsyncTask<Void, Void, File>() {

			private Bitmap shareBitmap;
			private View shareView;

			@Override
			protected File doInBackground(final Void... v) {
				File saveFile = null;
				try {
					// Saved under the app's own external files directory, created on first use.
					File sdCard = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");
					if (sdCard.exists() == false) {
						sdCard.mkdirs();
					}

					try {
						if (sdCard.isDirectory()) {
							// Earlier rcpd_*.jpg files are deleted first, so only the newest
							// shared image stays in the folder.
							for (File file : sdCard.listFiles()) {
								if (file.getName().startsWith("rcpd_")
										&& file.getName().endsWith(".jpg")) {
									file.delete();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The current time in the name gives each share its own file name.
					saveFile = new File(sdCard.getAbsolutePath(), "rcpd_"
							+ System.currentTimeMillis() + ".jpg");
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(saveFile);
						// JPEG at quality 90; shareBitmap comes from onPreExecute.
						shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return saveFile;
			}

			protected void onPostExecute(final File file) {
				super.onPostExecute(file);

				try {
					// The drawing cache enabled in onPreExecute is turned off again before the
					// share intent starts.
					shareView.setDrawingCacheEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Uri uri = null;

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
				intent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.seltavik.cg.macedonia");
				intent.setType("image/*");
				// When saving failed, the intent still starts with only the subject and link,
				// without a stream.
				if (file != null) {
					// From Android N onward, the file is exposed through the app's FileProvider
					// authority. Earlier versions pass a plain file Uri.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(ListViewDetailActivity.this,
								"com.seltavik.cg.macedonia.provider", file);
					} else {
						uri = Uri.fromFile(file);
					}

					// setFlags replaces any earlier flags with read permission; addFlags then adds
					// write permission.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}

				startActivity(Intent.createChooser(intent, "Share"));

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				try {
					// Runs on the main thread before doInBackground, so the captured bitmap shows
					// the screen as it was when the share started.
					shareView = getWindow().getDecorView().getRootView();

					if (shareView == null) {
						shareView = getWindow().getDecorView()
								.findViewById(android.R.id.content);
					}

					if (shareView != null) {
						shareView.setDrawingCacheEnabled(true);
					}

					shareBitmap = Bitmap.createBitmap(shareView.getDrawingCache());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.execute();
	}

	private void loadTermDetails() {
		selectedIndex = 0;
		String catName;
		String catNameToDisplay;

		// Notification and term-of-day launches use the catName extra, fall back to the database
		// display name, and show "Details" when both are empty.
		if (intentExtras.getBoolean("intentFromGcm")
				|| intentExtras.getBoolean("intent_from_termofday")) {
			catName = intentExtras.getString("catName", null);

			if (catName == null) {
				catName = GuideDatabase.getInstance().getCategoryDisplayName(
						intentExtras.getString("table_name"));
			}

			if (catName != null && catName.length() > 0) {
				catNameToDisplay = AppUtils.toTitleCase(catName);
			} else {
				catNameToDisplay = "Details";
			}
		} else if (intentExtras.getBoolean("intentFromUserFeedback")) {
			catNameToDisplay = "From Feedback";
		} else {
			// With BundleConfig.DEFAULT_FLAG, the tables animal and flora show "Fauna" and
			// "Flora"; any other table shows the selected_subcat extra.
			if (BundleConfig.DEFAULT_FLAG) {
				if ((intentExtras.getString("table_name")).equalsIgnoreCase("animal")) {
					catName = "fauna";
					catNameToDisplay = AppUtils.toTitleCase(catName);
				} else if ((intentExtras.getString("table_name")).equalsIgnoreCase("flora")) {
					catName = "flora";
					catNameToDisplay = AppUtils.toTitleCase(catName);
				} else {
					catName = intentExtras.getString("selected_subcat");
					catNameToDisplay = AppUtils.toTitleCase(catName);
				}

			} else {
				catName = intentExtras.getString("selected_subcat");
				catNameToDisplay = AppUtils.toTitleCase(catName);
			}
		}
		setToolbarTitle(catNameToDisplay);

		if (new GuideDatabase(true).isFavorite(intentExtras.getInt("term_id"),
				intentExtras.getString("table_name"))) {
			isFavourite = true;
		} else {
			isFavourite = false;
		}

		// Sets the starting icon; later clicks recheck the database rather than this field.
		if (isFavourite) {
			favButton.setImageResource(R.drawable.edubank_red);
		} else {
			favButton.setImageResource(R.drawable.edubank_grsy);
		}
		// termData must be loaded before the handlers below run, since they read its id, name,
		// image name and fields.
		termData = GuideDatabase.getInstance().getEntityDetails(
				intentExtras.getInt("term_id"), intentExtras.getString("table_name"));

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// Removal deletes the local row at once and marks the screen as having removed a
				// favourite; the remote delete runs on a new single-thread executor and only when
				// a user is signed in.
				if (new GuideDatabase(true).isFavorite(intentExtras.getInt("term_id"),
						intentExtras.getString("table_name"))) {
					awaitingLoginFavourite = false;
					new GuideDatabase(true).deleteFavorite(intentExtras.getInt("term_id"),
							intentExtras.getString("table_name"));

					edubankRemoved = true;

					Executors.newSingleThreadExecutor().execute(new Runnable() {
						@Override
						public void run() {

							if (FirebaseAuth.getInstance().getCurrentUser() != null) {
								removeFavouriteFromFirestore(intentExtras);
							}

						}
					});

					favButton.setImageResource(R.drawable.edubank_grsy);
					((Snackbar) Snackbar.make
							(v, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).setAnchorView(adSeparator)).show();
				} else {

					// With a user, addFavouriteToFirestore writes both copies. Without one, the
					// login dialog is offered once per install, tracked by a preference, and the
					// entry is still saved locally.
					if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						addFavouriteToFirestore(intentExtras);
					} else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
						if (!prefs8.getBoolean("edubank_firebase_login_dialog_shown", false)) {
							awaitingLoginFavourite = true;

							showLoginDialog(null, true, null, null, false, true);
							prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
						}

						new GuideDatabase(true).addEntityToFavorites(
								termData.getId(), termData.getName(), termData.getImageName(),
								intentExtras.getString("table_name"),
								GuideDatabase.getInstance().getCategoryNameToShow(intentExtras.getString("table_name")),
								"list_view".toLowerCase(), 0);
					}

					favButton.setImageResource(R.drawable.edubank_red);
					((Snackbar) Snackbar.make
							(v, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).setAnchorView(adSeparator)).show();

					// Counts favourites added; the counter returns to 0 once it reaches 6 and a
					// day has passed since appirater_launch_date. Example: the sixth add two days
					// after launch saves 0; an add within the first day keeps counting.
					int fav_count = prefs8.getInt("appirater_fav_count", 0);
					fav_count++;
					prefsEditor.putInt("appirater_fav_count", fav_count);

					long launch_date = prefs8.getLong("appirater_launch_date", 0);

					if (fav_count >= 6 && System.currentTimeMillis() >= (launch_date + (1440 * 60 * 1 * 1000))) {
						prefsEditor.putInt("appirater_fav_count", 0);
					}

					prefsEditor.apply();
				}

			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (AppUtils.isNetworkConnected(getApplicationContext())) {
					shareText = "";
					// Looks up the field named "description" without regard to case and uses its
					// value as the subject; when no such field exists the subject stays empty.
					for (int i = 0; i < termData.getFieldNames().size(); i++) {
						if (((String) termData.getFieldNames().get(i)).equalsIgnoreCase("description")) {
							shareText = (String) termData.getFieldValues().get(i);
							break;
						}
					}

					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareText);
					intent.putExtra(android.content.Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.seltavik.cg.macedonia");
					startActivity(Intent.createChooser(intent, "Share the app using"));
				} else {
					AppUtils.checkNetworkAndToast(ListViewDetailActivity.this, true, null);
				}
			}
		});

		spkLayout.setVisibility(View.VISIBLE);

		detailList.setVisibility(View.VISIBLE);

		termName = termData.getName();
		imageName = termData.getImageName();

		entityNameView.setText(termName);

		keyList = null;
		keyList = termData.getFieldNames();
		valueList = null;
		valueList = termData.getFieldValues();
		TermDetailAdapter termDetailAdapter = new TermDetailAdapter(this, keyList, valueList);
		detailList.setAdapter(termDetailAdapter);

		// groups cannot be collapsed
		detailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v,
					final int groupPosition, final long id) {

				// Returning true consumes the group click, so groups stay expanded.
				return true;
			}
		});
		detailList.setSelection(0);
		// Every group is expanded once after the adapter is set.
		for (int i = 0; i < termDetailAdapter.getGroupCount(); i++) {
			detailList.expandGroup(i);
		}

		String imagePath = AppConfig.basePath
				+ getString(R.string.imageSaveLocationPart) + termData.getImageName();
		// The image name is appended to the base path and the image save folder; loading is done
		// by the inherited loadContributionImage.
		loadContributionImage(this, termImage, termData.getImageName(), imagePath, true);

		// Both cached bitmaps are recycled and dropped so a later load starts with none held.
		if (termBitmap != null) {
			termBitmap.recycle();
		}

		termBitmap = null;

		if (factBitmap != null) {
			factBitmap.recycle();
		}

		factBitmap = null;
	}


}
