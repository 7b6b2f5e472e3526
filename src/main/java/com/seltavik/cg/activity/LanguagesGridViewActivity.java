/*
 * Shows the word categories as a grid of cards and opens a category's detail screen, or the
 * contribution screen, when a card is tapped. onCreate reads preferences, picks the column count
 * from the screen rotation and calls setupGridLayout, which sizes the columns and then calls
 * setupCategoryList to load the list, wire the fast scroller and attach the adapter. A tap plays a
 * short press animation, and when it ends the activity either launches the next screen directly or
 * goes through openCategory, which may show an interstitial first. The "detailInterstitial"
 * preference counts opens across visits: it is raised on each plain open and reset to 0 after an
 * interstitial, and the itemAnimating flag blocks further taps while a card animates.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.utils.FastScroller;

import adapters.EntityCardAdapter2;
import adapters.EntityCardAdapter3;

import app.config.BundleConfig;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import model.CategoryItem2;
import model.InAppPackage;

import contribute.ImagePackDownloadDialog;

import callback.DialogDismissListener;

import callback.InterstitialCallback;

public class LanguagesGridViewActivity extends NavigationDrawerActivity {
	
	private Toolbar toolbar;

	

	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;
	private RecyclerView.LayoutManager gridLayoutManager;

	private EntityCardAdapter2.OnItemClickListener itemClickListener;
	/**
	 * Set on a tap and cleared when the animation ends or the activity resumes, so a second tap
	 * during the 400 ms press is ignored.
	 */
	private boolean itemAnimating = false;
	/**
	 * Holds CategoryItem2 entries from the database, plus a trailing "contribute" entry added in
	 * setupCategoryList; taps index into it by adapter position.
	 */
	private ArrayList categories;

	private int spanCount; // no of columns
	/* screenWidthPx is unscaled px value 
	 * (for getting absolute width of the device in px.)*/
	private int screenWidthPx;
	private int screenHeightPx;

	/* screenWidthScaled is screenWidthPx passed through TypedValue 
	 * (for determining layout columns width.)*/  
	private int screenWidthScaled;
	/**
	 * Width in px for each card: with a 1080 px screen and 3 columns this is 360.
	 */
	private int columnWidth;

	private Bundle intentExtras;

	private FastScroller fastScroller;
	private boolean premiumUser = false;
	private SharedPreferences prefs7;
	/**
	 * Copy of the "detailInterstitial" preference, read again before each decision so it never
	 * relies on a stale value.
	 */
	private int interstitialCount;

	private int clickedPosition = 0;

	/**
	 * Category names in the selected base language, looked up by the same position as categories
	 * when the detail screen is opened.
	 */
	private ArrayList localizedCategories;

	/*********************************************************
	 * For showing a message code starts here
	 *********************************************************/
	private HashMap messages = new HashMap();
	private ArrayList messageKeys = new ArrayList();
	private String yesLabel;
	private String laterLabel;
	private String removeAdsLabel;

	/**
	 * Stays null unless the base language is one of the scripts handled in onCreate.
	 */
	private Typeface typeface = null;
	/*********************************************************
	 * For showing a message code ends here
	 *********************************************************/

	DialogDismissListener dialogDismissListener = new DialogDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Turns the flyer back on once the in-app dialog closes, undoing the flag cleared in
			// showInappDialog.
			flyerEnabled = true;
			
		}
	};

	/**
	 * Needs recyclerView, prefs7, columnWidth and spanCount to be set first, which is why it is
	 * only called from setupGridLayout; each call reloads the lists and builds a new adapter.
	 */
	private void setupCategoryList() {
		categories = GuideDatabase.getInstance().getWordCategories();
		localizedCategories = GuideDatabase.getInstance()
		.getCategoryItems(prefs7.getString("base_lang_selected","english"));
		itemClickListener = new EntityCardAdapter2.OnItemClickListener() {

			@Override
			public void onItemClick(final View view, final int position) {

				if (!itemAnimating) {
					clickedPosition = position;
					itemAnimating = true;

					// Read at tap time so the decision in onAnimationEnd uses the current count.
					interstitialCount = prefs7.getInt("detailInterstitial", 0);

					// The card shrinks to 90% and returns, on both axes together.
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(view,View.SCALE_X,
							new float[] { 1f, 0.9f, 1f });
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(view,View.SCALE_Y,
							new float[] { 1f, 0.9f, 1f });
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(scaleX, scaleY);
					
					
					
					animatorSet.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

							itemAnimating = true;

						}

						@Override
						public void onAnimationRepeat(Animator animation) {
							

						}

						@Override
						public void onAnimationEnd(Animator animation) {

							itemAnimating = false;

							// The ad route is taken only when online, not premium and the count
							// has reached 5; otherwise the screen opens here and the count goes
							// up. For example, count 4 opens directly and becomes 5, so the next
							// online tap goes through openCategory; while offline the count keeps
							// rising past 5.
							if (AppUtils.isNetworkConnected(LanguagesGridViewActivity.this) && !premiumUser && interstitialCount >= 5) {
								openCategory(position);
								itemAnimating = false;
							}else{
								
								// The appended "contribute" card is matched by name, ignoring
								// case, and opens ContributionActivity for a result with request
								// code 7150.
								if (((CategoryItem2) categories.get(position))
										.getName().equalsIgnoreCase("contribute")) {
									Intent intent = new Intent(
											LanguagesGridViewActivity.this,
											ContributionActivity.class);
									intent.putExtra("table_name", "ld_word");
									intent.putExtra("detail_view_type", "ld_word");
									startActivityForResult(intent, 7150);
								}
								else{
									Intent intent = new Intent(
											LanguagesGridViewActivity.this,
											LanguagesDetailViewActivity.class);
									intent.putExtra("catName", ((CategoryItem2) categories.get(
											position)).getName());

									// Failures in this lookup are caught and logged, so the detail
									// screen still opens without the localized name.
									try{
										intent.putExtra("localizedCatName", 
												((CategoryItem2) localizedCategories.get(position)).getName());	
									}
									catch(Exception e){
										e.printStackTrace();
									}

									intent.putExtra("table_name", "ld_word");
									startActivity(intent);
								}		
								
								// This branch also runs for premium users, so their count rises
								// too even though they are never shown the ad.
								interstitialCount = prefs7.getInt("detailInterstitial", 0);
								SharedPreferences.Editor editor = prefs7.edit();
								editor.putInt("detailInterstitial",
										++interstitialCount);
								editor.apply();
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							
							

						}

					});
					animatorSet.setDuration(400);
					animatorSet.setInterpolator(new AccelerateInterpolator(1f));
					animatorSet.start();
				} 
			}
		};

		fastScroller = (FastScroller) findViewById(R.id.fastscroller);
		// The fast scroller gets the list before the "contribute" entry is appended, and the
		// adapter gets it after, so that card comes last in the grid.
		fastScroller.setUpWithTitles(recyclerView, categories);
		categories.add(new CategoryItem2("contribute", "contribution.png"));

		String baseLanguage = this.prefs7.getString("base_lang_selected", "english");


		adapter = new EntityCardAdapter3(categories, baseLanguage, this,
				itemClickListener, columnWidth, spanCount);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Calls loadInterstitialAd once the stored count has reached 5; onCreate only calls this for
	 * non-premium users.
	 */
	private void showInterstitialIfDue() {


		interstitialCount = prefs7.getInt("detailInterstitial", 0);

		if ((interstitialCount) >= 5) {

			loadInterstitialAd();
		}

	}

	private void setupGridLayout() {

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidthPx = size.x;
		screenHeightPx = size.y;

		// COMPLEX_UNIT_PX returns the value unchanged, so screenWidthScaled equals screenWidthPx.
		screenWidthScaled = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				screenWidthPx, getResources().getDisplayMetrics());

		// spanCount must be at least 1; portrait uses the resource value minus one, so that
		// resource must be at least 2.
		columnWidth = screenWidthScaled / spanCount;
		gridLayoutManager = new GridLayoutManager(this, spanCount);
		recyclerView.setLayoutManager(gridLayoutManager);

		setupCategoryList();
	}

	/**
	 * Does nothing when BundleConfig.FALSE_FLAG is set or the activity was started without extras.
	 * It passes those extras to the dialog and clears AppConfig.inappDialogEnabled, so later
	 * onCreate calls in the same process skip the dialog.
	 */
	private void showInappDialog() {

		if(BundleConfig.FALSE_FLAG){
			return;
		}
		
		if(intentExtras != null){	
			flyerEnabled = false;
			intentExtras.putBoolean("isCallFromSetting", false);
			ImagePackDownloadDialog imagePackDownloadDialog = new ImagePackDownloadDialog() ;
			imagePackDownloadDialog.setArguments(intentExtras);
			imagePackDownloadDialog.show(getFragmentManager(), "showInappDialog");
			imagePackDownloadDialog.setDismissListener(dialogDismissListener);
			AppConfig.inappDialogEnabled = false;
		}
	}

	//opens a category
	private void openCategory(int position){


		interstitialCount = prefs7.getInt("detailInterstitial", 0);

		if (!premiumUser) {
			/*Ad implementation*/
			if (interstitialCount >= 5) {

				// The count is reset to 0 and the screen opens whether or not an ad was loaded;
				// this route does not pass localizedCatName.
				showInterstitial(new InterstitialCallback() {

					@Override
					public void onFinished(boolean wasLoaded) {

							interstitialCount = 0;
							SharedPreferences.Editor editor = prefs7
									.edit();
							editor.putInt("detailInterstitial", 0);
							editor.apply();

						if (((CategoryItem2) categories.get(position))
								.getName().equalsIgnoreCase("contribute")) {
							Intent intent = new Intent(
									LanguagesGridViewActivity.this,
									ContributionActivity.class);
							intent.putExtra("table_name", "ld_word");
							intent.putExtra("detail_view_type", "ld_word");
							startActivityForResult(intent, 7150);
						}
						else{
							Intent intent = new Intent(
									LanguagesGridViewActivity.this,
									LanguagesDetailViewActivity.class);
							intent.putExtra("catName", ((CategoryItem2) categories.get(
									position)).getName());
							intent.putExtra("table_name", "ld_word");
							startActivity(intent);
						}

					}

				});

			} else {

				// Clears the tap guard, which onAnimationEnd has also already done.
				itemAnimating = false;

				interstitialCount = prefs7.getInt("detailInterstitial", 0);


				SharedPreferences.Editor editor = prefs7.edit();
				editor.putInt("detailInterstitial",
						++interstitialCount);
				editor.apply();

				if (((CategoryItem2) categories.get(position))
						.getName().equalsIgnoreCase("contribute")) {
					Intent intent = new Intent(
							LanguagesGridViewActivity.this,
							ContributionActivity.class);
					intent.putExtra("table_name", "ld_word");
					intent.putExtra("detail_view_type", "ld_word");
					startActivityForResult(intent, 7150);
				}
				else{
					Intent intent = new Intent(
							LanguagesGridViewActivity.this,
							LanguagesDetailViewActivity.class);
					intent.putExtra("catName", ((CategoryItem2) categories.get(
							position)).getName());
					intent.putExtra("table_name", "ld_word");
					startActivity(intent);
				}


			}
		} else {
			// Premium users open the category without reading or changing the counter.
			if (((CategoryItem2) categories.get(position))
					.getName().equalsIgnoreCase("contribute")) {
				Intent intent = new Intent(
						LanguagesGridViewActivity.this,
						ContributionActivity.class);
				intent.putExtra("table_name", "ld_word");
				intent.putExtra("detail_view_type", "ld_word");
				startActivityForResult(intent, 7150);
			}
			else{
				Intent intent = new Intent(
						LanguagesGridViewActivity.this,
						LanguagesDetailViewActivity.class);
				intent.putExtra("catName", ((CategoryItem2) categories.get(position))
						.getName());
				intent.putExtra("table_name", "ld_word");
				startActivity(intent);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		/* Currently considering only orientation.*/

		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			spanCount = getResources().getInteger(R.integer.spanCount) - 1;
		else
			spanCount = getResources().getInteger(R.integer.spanCount);

		setupGridLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_languages_grid_view);

		showLanguageMenu = true;
		drawerToggleEnabled = true;
		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		// The drawer and toolbar are set up before the grid is filled.
		super.setupDrawer(true);

		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

		// Must be assigned before any preference read below, including those in setupGridLayout.
		prefs7 = getSharedPreferences("myPref", MODE_PRIVATE);


		String baseLanguage = prefs7.getString("base_lang_selected", "english");

		// Punjabi, Gujarati, Telugu, Malayalam and Tamil get an asset font; any other base
		// language leaves typeface null.
		if (baseLanguage.equalsIgnoreCase("punjabi")){

			typeface = Typeface.createFromAsset( currentActivity.getAssets(),  "fonts/bulara_5.ttf");
		} else if (baseLanguage.equalsIgnoreCase("gujarati") || baseLanguage.equalsIgnoreCase("telugu")
				|| baseLanguage.equalsIgnoreCase("malayalam") || baseLanguage.equalsIgnoreCase("tamil")){

			typeface = Typeface.createFromAsset( currentActivity.getAssets(),  "fonts/shruti.ttf");
		}

		intentExtras =  getIntent().getExtras();

		premiumUser = prefs7.getBoolean("is_premium_ad", false);

		if (!prefs7.getBoolean("is_premium_ad", false)) {

			showInterstitialIfDue();

		}

		recyclerView.setHasFixedSize(true);

		/*********************************************************
		 * For showing a message code starts here
		 *********************************************************/
		messageKeys.add("msg_later_lang");
		messageKeys.add("msg_yes_lang");
		messageKeys.add("msg_ridofads_lang");

		GuideDatabase guideDatabase = new GuideDatabase(true);

		messages = guideDatabase.getTranslations(messageKeys);

		// containsValue holds for any value get returns, so this only checks that a translation
		// exists; if none does, the string resource is used.
		if(messages.containsValue(messages.get("msg_later_lang")) && messages.get("msg_later_lang") != null){
			laterLabel = (String) messages.get("msg_later_lang");
		}else{
			laterLabel = getResources().getString(R.string.later);
		}
		
		if(messages.containsValue(messages.get("msg_yes_lang")) && messages.get("msg_yes_lang") != null){
			yesLabel = (String) messages.get("msg_yes_lang");
		}else{
			yesLabel = getResources().getString(R.string.yes);
		}
		
		if(messages.containsValue(messages.get("msg_ridofads_lang")) && messages.get("msg_ridofads_lang") != null){
			removeAdsLabel = (String) messages.get("msg_ridofads_lang");
		}else{
			removeAdsLabel = getResources().getString(R.string.inapp_dialog_msg_on_interstitial);
		}

		/*********************************************************
		 * For showing a message code ends here
		 *********************************************************/

		setupBannerAd();

		this.setToolbarTitle("Lingo Sense");

		/*********************************************************
		 * For showing an inapp popup code starts here
		 *********************************************************/

		ArrayList inAppPackageList = GuideDatabase.getInstance().getInAppPackages();
		// Counts packages not yet downloaded; the dialog is offered only when more than one
		// remains and the global flag is still set.
		int count = 0;
		for(int i=0;i<inAppPackageList.size();i++)
		{	
			if(!((InAppPackage) inAppPackageList.get(i)).isDownloaded())
			{	
				count++;
			}

			// Runs inside the loop, so it prints the running count once for each package.
			System.out.println("subcat : inapppackagelist : "+count);
		}

		if(AppConfig.inappDialogEnabled && count > 1) {
			showInappDialog();
		} 

		/*********************************************************
		 * For showing an inapp popup code ends here
		 *********************************************************/


		int rotation=((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// Rotations of 90 or 270 degrees get the full column count; any other rotation gets one
		// fewer.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) 
		{
			spanCount = getResources().getInteger(R.integer.spanCount);
		} 
		else 
		{
			spanCount = getResources().getInteger(R.integer.spanCount) - 1;
		}

		// Runs last because it needs spanCount and the preferences set above.
		setupGridLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ensures taps work again after returning from another screen, even if an animation never
		// reached its end callback.
		itemAnimating = false;		
		setupDrawer(true);

		// A base-language change made elsewhere is detected here: the flag is cleared first and
		// then the grid is rebuilt so names reload in the new language.
		if(prefs7.getBoolean("base_language_changed", false)){
			SharedPreferences.Editor editor = prefs7.edit();
			editor.putBoolean("base_language_changed",false);
			editor.apply();
			setupGridLayout();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		//Start the analytics tracking
		try{
			// Starts the analytics session that onStop ends; any exception is logged and the
			// activity carries on.
			AppUtils.getInstance(this).startSession(getApplicationContext());
			AppUtils.getInstance(this).logEvent("Language Categories Page");
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		//Stop the analytics tracking
		try{
			// Logs the page action before closing the session, mirroring onStart, then lets the
			// superclass stop.
			AppUtils.getInstance(this).logAction("Language Categories Page");
			AppUtils.getInstance(this).endSession(getApplicationContext());

		}
		catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}
}
