/*
 * Shows an exit confirmation screen, themed from a stored preference, with a medium rectangle ad
 * unless the user is premium. onCreate requests a title-less window, inflates the layout, looks up
 * the views, applies the theme, wires the two buttons and then loads the ad. Yes clears the stored
 * sync flag and the shared sync state, sets exitToApp and finishes, while Not Now only finishes.
 * Every call to finish() returns RESULT_OK with exitToApp under "is_to_app_exit", so the caller
 * can tell which path closed the screen.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seltavik.cg.macedonia.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.content.AppConfig;

public class AppExitActivity extends AppCompatActivity {

	private Button yesButton, laterButton;
	private TextView titleView, messageView;
	private SharedPreferences preferences;
	private AdView adView;
	private LinearLayout adContainer;
	private RelativeLayout parentLayout;
	/**
	 * Set only by the Yes button; it decides both whether Back is honoured and the value handed
	 * back to the caller.
	 */
	private boolean exitToApp;
	/**
	 * Editor on the same preferences, which the Yes handler writes through.
	 */
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Apply Current theme
	 */
	private void applyTheme(SharedPreferences preferences)
	{
		// The stored value is compared ignoring case; any value other than DARKMODE or LIGHTMODE,
		// including the default used when nothing is stored, follows the system night mode.
		if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {

			System.out.println("Theme : dark theme");

			parentLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
			titleView.setTextColor(getResources().getColor(R.color.white));
			messageView.setTextColor(getResources().getColor(R.color.white));

		}
		else if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {

			System.out.println("Theme : light theme");

			parentLayout.setBackgroundColor(getResources().getColor(R.color.app_exit_bg_color));
			titleView.setTextColor(getResources().getColor(R.color.black));
			messageView.setTextColor(getResources().getColor(R.color.black));


		} else {

			System.out.println("Theme : system default");

			// Masking uiMode keeps only the night bits; if they are neither YES nor NO, neither
			// branch runs and the layout keeps its own colors.
			if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
				System.out.println("Theme : system default : dark theme");
				parentLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
				titleView.setTextColor(getResources().getColor(R.color.white));
				messageView.setTextColor(getResources().getColor(R.color.white));

			} else if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
				System.out.println("Theme : system default : light theme");
				parentLayout.setBackgroundColor(getResources().getColor(R.color.app_exit_bg_color));
				titleView.setTextColor(getResources().getColor(R.color.black));
				messageView.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}


	/**
	 * Display AD in Exit activity
	 */
	public void loadAd() {

		// Any failure, such as a missing ad container, is printed and leaves the screen without an
		// ad, while the exit buttons keep working.
		try {
			this.adContainer = (LinearLayout) findViewById(R.id.adViewLayout);

			// Without preferences no sizing or ad work is done at all.
			if (preferences != null) {


				if (!preferences.getBoolean("is_premium_ad", false)) {

					// The container is sized to wrap its content and emptied, so a repeated call
					// does not stack a second ad view.
					this.adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					this.adContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					adContainer.removeAllViews();

					this.adView = new AdView(this);
					this.adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
					AdRequest.Builder adrequestBuilder = new AdRequest.Builder();
					this.adView.setAdUnitId(getString(R.string.adMobBannerId));
					this.adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					adContainer.addView(adView);
					try {
						// The "npa" extra set to "1" asks AdMob for non-personalized ads when that
						// preference is on.
						if (preferences.getBoolean("is_ad_non_personalized", false)) {
							Bundle extras = new Bundle();
							extras.putString("npa", "1");
							adrequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
						}
						this.adView.loadAd(adrequestBuilder.build());
						this.adView.setAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);
								// Collapsing the height to 0 hides the empty ad slot; onAdLoaded
								// restores wrap-content height when an ad does arrive.
								adContainer.getLayoutParams().height = 0;
								adContainer.requestLayout();
							}

							@Override
							public void onAdOpened() {
								super.onAdOpened();
							}

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								adContainer.requestLayout();
								adView.requestLayout();
							}
						});

					} catch (Exception e) {
						if (adContainer != null) {
							adContainer.getLayoutParams().height = 0;
						}
						e.printStackTrace();
					}
				} else {
					// Premium users get a zero-height container, so no ad space is shown.
					this.adContainer.getLayoutParams().height = 0;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		// Stays false when Not Now closes the screen, since only the Yes handler sets it.
		returnIntent.putExtra("is_to_app_exit",exitToApp);
		setResult(RESULT_OK,returnIntent);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while this screen is open, because exitToApp becomes true only in the
		// Yes handler, which finishes the activity itself.
		if(exitToApp)
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, so this comes before
		// setContentView; the null background removes the window's default drawable.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_app_exit);

		preferences = getApplicationContext().getSharedPreferences("myPref", 0); // 0 - for private mode
		preferencesEditor = preferences.edit();

		this.titleView = (TextView) findViewById(R.id.exitTitle);
		titleView.setText("Exit");

		this.messageView = (TextView) findViewById(R.id.exitMsg);
		messageView.setText(getResources().getString(R.string.exit_app_msg));

		this.yesButton = (Button) findViewById(R.id.exitYes);
		yesButton.setText("Yes");

		this.laterButton = (Button) findViewById(R.id.exitLater);
		laterButton.setText("Not Now");

		parentLayout = (RelativeLayout) findViewById(R.id.main_parent_layout);

		// Must follow the view lookups above, because applyTheme writes to parentLayout, titleView
		// and messageView.
		applyTheme(preferences);

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// apply() writes asynchronously, so the click does not wait on disk before
				// leaving.
				preferencesEditor.putBoolean("firebase_edubank_synced", false).apply();

				// reset the shared sync flags before leaving the app
				AppConfig.isSynced = false;
				AppConfig.isSyncing = false;

				exitToApp = true;
				finish();

			}
		});

		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Runs last, after preferences has been set, because loadAd reads it.
		loadAd();
	}

}
