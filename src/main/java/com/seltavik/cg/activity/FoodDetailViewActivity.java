/*
 * Shows one recipe, chosen by the term_id extra, with its header fields, an image and a two-page
 * ViewPager of ingredients and method. It also offers favourite, share and contribute actions. The
 * recipe rows come from DatabaseHelper. Favourites live in a local GuideDatabase and, when a
 * Firebase user is signed in, are mirrored to a Firestore document keyed by table name and recipe
 * id. Sharing captures the window into a JPEG on a background task and hands it to a chooser. The
 * skipNextResume, loginInProgress and openFeedbackAfterLoad flags link login, onResume,
 * onActivityResult and the two loader tasks, so that the feedback screen opens only after login or
 * after data has loaded.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.macedonia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.DatabaseHelper;
import app.content.GuideDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import model.RecipeDetail;
import model.Review;
import model.UserProfile;

import contribute.IngredientsFragment;
import contribute.RecipeMethodFragment;

import app.util.FirebaseUserUtils;

public class FoodDetailViewActivity extends NavigationDrawerActivity {

	private int recipeId;
	private String recipeName;
	private String tableName;
	/**
	 * Raw list of RecipeDetail rows returned by DatabaseHelper.getRecipes; only index 0 is ever
	 * read, so at least one row must exist or every get(0) throws IndexOutOfBoundsException.
	 */
	private ArrayList recipeItems;
	private String imageName;
	
	private ViewPager viewPager;
	private RatingBar ratingBar;
	
	private TextView servingText;
	private TextView cookingTimeText;
	private TextView tasteText;
	private TextView countryText;
	private TextView nameText;
	private TextView nutritionText;
	
	private ImageView recipeImage;
	private ImageView nutritionImage;
	private ImageView favButton;
	private ImageView shareButton;
	private ImageView editButton;
	
	private LinearLayout imageLayout;
	private boolean isFavourite;
	private FoodDetailPagerAdapter pagerAdapter;
	private Toolbar toolbar;
	private ProgressBar progressBar;
	/**
	 * Static, so every instance shares it; FavouriteLoadTask replaces it on a background thread
	 * with the recipe's reviews, sorted newest first.
	 */
	static public ArrayList userFavourites;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Bundle extrasBundle;
	FirebaseFirestore firestore;
	/**
	 * Set once the user needs to log in; cleared or read elsewhere in the activity's shared state.
	 */
	private boolean loginDialogPending = false;
	/**
	 * Second path segment of the Firestore favourites location,
	 * user_contribution/food/user_collection/{user}/favourite_collection/{doc}.
	 */
	private String contributionCollection = "food";
	/**
	 * When true, the next onResume only clears this flag and skips the login-to-feedback check, so
	 * returning from the favourite-triggered login does not open the feedback screen.
	 */
	private boolean skipNextResume = false;
	/**
	 * Set on the request-711 path so that FavouriteLoadTask opens the feedback screen once its
	 * load finishes.
	 */
	private boolean openFeedbackAfterLoad = false;

	/**
	 * Marks that this activity itself issued the storage permission request, so
	 * onRequestPermissionsResult reacts only to that request.
	 */
	private boolean permissionRequested = false;
	
	private class FoodDetailPagerAdapter extends FragmentStatePagerAdapter {

		public FoodDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Each call builds a fresh fragment with its own argument bundle; with getCount at 2,
			// only positions 0 and 1 are asked for.
			Fragment _fragment = null;
			switch (arg0) {
			case 0:
				_fragment = new IngredientsFragment();
				break;
			case 1:
				_fragment = new RecipeMethodFragment();
				break;
			case 2:
				_fragment = new IngredientsFragment();
				break;
			default:
				_fragment = new IngredientsFragment();
				break;
			}
			Bundle arg = new Bundle();
			arg.putInt("recipeId", recipeId);
			arg.putString("recipeName", recipeName);
			// Method and cooking type come from the first recipe row, so both pages see the same
			// data as the header views.
			arg.putString("recipeMethod", ((RecipeDetail)recipeItems.get(0)).getMethod());
			arg.putString("recipeCookingType", ((RecipeDetail)recipeItems.get(0)).getCookingType());

			_fragment.setArguments(arg);

			return _fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
		// pages are always recreated when the data set changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions without a case get an empty title rather than null.
			String title = "";
			switch (position) {
			case 0:
				title = getResources().getString(R.string.ingredients);
				break;
			case 1:
				title = getResources().getString(R.string.direction);
				break;
			case 2:
				title=getResources().getString(R.string.similar_recipe);
				break;
			default:
				break;
			}
			return title;
		}
	}
	
	
	private void addFavouriteToFirestore(){
		 // The local favourite is written first, so it exists even if the Firestore write later
		 // fails; on success markFavoriteSynced flags that row as mirrored.
		 new GuideDatabase(true).addEntityToFavorites(recipeId,recipeName, imageName, tableName,GuideDatabase.getInstance().getCategoryNameToShow(tableName), "food_view",0);

		 // The value of getAppKey() is used as the user document id; with null, only the local
		 // insert happens.
		 String userId = getAppKey();
		 if( userId != null){


			 if( firestore == null){
				 firestore = FirebaseFirestore.getInstance();
			 }

			 String appId = getResources().getString(R.string.app_id);
			 // Document id joins the lower-cased table name and the id, e.g. table "Soups" with id
			 // 12 gives "soups_12"; removeFavouriteFromFirestore builds the same id so both reach
			 // one document.
			 String documentId = tableName.toLowerCase() + "_" + recipeId;
			 Map<String, Object> favouriteData = new UserProfile(recipeId, recipeName.toLowerCase(), tableName.toLowerCase(), imageName, "992", "Macedonia").toMap();
			 firestore.collection("user_contribution")
					 .document(contributionCollection)
					 .collection("user_collection")
					 .document(userId)
					 .collection("favourite_collection")
					 .document(documentId)
					 .set(favouriteData)
					 .addOnCompleteListener(this, new OnCompleteListener<Void>() {
						 @Override
						 public void onComplete(Task<Void> task) {
							 if (task.isSuccessful()) {
								 favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
								 GuideDatabase database = new GuideDatabase(true);
								 database.markFavoriteSynced(recipeId,tableName);
								 Log.d( "Firestore", "Added in edubank");
							 }
						 }
					 })
					 .addOnFailureListener(this, new OnFailureListener() {
						 @Override
						 public void onFailure(Exception e) {
							 Log.w("Firestore", "Error adding in edubank", e);
						 }
					 });
		 }
	}

	private void removeFavouriteFromFirestore(){
		// Reads the user id from FirebaseUserUtils, unlike the add path, which uses getAppKey().
		String userId = FirebaseUserUtils.getUserId();
		if(userId != null) {
			String appId = getResources().getString(R.string.app_id);
			if (firestore == null) {
				 firestore = FirebaseFirestore.getInstance();
			}
			String documentId = tableName.toLowerCase() + "_" + recipeId;

			firestore.collection("user_contribution")
					.document(contributionCollection)
					.collection("user_collection")
					.document(userId)
					.collection("favourite_collection")
					.document(documentId)
					.delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							// The grey icon is set again here on success; the click handler has
							// already set it locally before the delete finishes.
							favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
							Log.d( "Firestore", "DocumentSnapshot successfully deleted!");
						}
					})
					.addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.w( "Firestore", "Error deleting document", e);
						}
					});
		}

	}
	
	private void shareRecipeImage() {
		new AsyncTask<Void, Integer, File>() {
			private View view;
			private Bitmap bitmap;
			// Runs on the UI thread, so the drawing cache of the root view can be read here;
			// createBitmap copies it before the cache is turned off in onPostExecute.
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					view = getWindow().getDecorView().getRootView();
					if (view == null) {
						view = getWindow().getDecorView().findViewById(android.R.id.content);
					}
					if (view != null) {
						view.setDrawingCacheEnabled(true);
					}

					// If both view lookups return null, this line throws; the catch logs it and
					// bitmap stays null.
					bitmap = Bitmap.createBitmap(view.getDrawingCache());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected File doInBackground(Void... arg0) {
				File shareFile = null;
				try {
					File sharingDir = new File(FoodDetailViewActivity.this.getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
							"sharing/recipe_sharing_files/");
					// The folder is inside the app-specific external files directory; mkdirs
					// creates the missing nested parts.
					if(!sharingDir.exists()){
						sharingDir.mkdirs();
					}
					try {
						if (sharingDir.isDirectory()) {
							File[] files = sharingDir.listFiles();
							if (files != null && files.length > 0) {
								int fileCnt = files.length;
								for (int i = 0 ; i<fileCnt ;i++) {
									File f = files[i];
									// Earlier screenshots matching rcpd_*.jpg are deleted first,
									// so at most the newest capture stays on disk; other files are
									// left alone.
									if (f.getName().startsWith("rcpd_") && f.getName().endsWith(".jpg")) {
										boolean result = f.delete();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// new screenshot file in the sharing directory
					String imageName = "rcpd_" + System.currentTimeMillis() + ".jpg";
					shareFile = new File(sharingDir.getAbsolutePath(),imageName);
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(shareFile);
						// JPEG at quality 90; the stream is closed in finally even when the write
						// fails.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
						fOut.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fOut != null) {
								fOut.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return shareFile;
			}

			protected void onPostExecute(File shareFile) {
				super.onPostExecute(shareFile);
				try {
					// Turns the drawing cache off again now that the bitmap copy is written.
					view.setDrawingCacheEnabled(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				Intent _intent = new Intent(Intent.ACTION_SEND);
				_intent.putExtra(Intent.EXTRA_SUBJECT,recipeName);
				_intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.seltavik.cg.macedonia");
				_intent.setType("image/*");
				// With no file, the chooser still opens, sharing only the subject and text.
				if (shareFile != null) {
					Uri uri = null;
					// From Android N a content URI through the FileProvider is used; the authority
					// string has to match the provider declared in the manifest.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(FoodDetailViewActivity.this, "com.seltavik.cg.macedonia.provider", shareFile);
					} else {
						 uri = Uri.fromFile(shareFile);
					}
					// setFlags replaces any earlier flags with read access, and addFlags then adds
					// write access, so the receiving app may open the content URI.
					_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					_intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				startActivity(Intent.createChooser(_intent, "Share"));
			}
		}.execute();
	}
	
	public void openUserFeedback(){
		Intent _intent = new Intent(FoodDetailViewActivity.this,UserFeedbackActivity.class);
		// Hands the recipe identity to UserFeedbackActivity; its result comes back to
		// onActivityResult as request 720.
		_intent.putExtra("term_id", recipeId)
		.putExtra("term_name", recipeName)
		.putExtra("imageName", imageName)
		.putExtra("table_name", tableName)
		.putExtra("detail_view_type", "food_view");  
		startActivityForResult(_intent, 720);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 711 loads feedback data when the login preference flag is set;
		// openFeedbackAfterLoad makes the load chain end in openUserFeedback.
		if(requestCode == 711){
			if(prefs.getBoolean("is_facebook_login",false)){
				new FeedbackDataFetchTask().execute();
				openFeedbackAfterLoad = true;
			}
		}else if(requestCode == 720){
			if(AppUtils.checkNetworkAndToast(this, false, null)){
			// The contribution counters and the review prompt run only when a contribution was
			// recorded and the network check passes.
			if(prefs.getBoolean("is_contribution_happened", false)){
				long contributionCount = prefs.getLong("appirater_contribute_entity_count", 0);
				contributionCount = contributionCount + 1;
				prefsEditor.putLong("appirater_contribute_entity_count", contributionCount).apply();
				
				long launchDate = prefs.getLong("appirater_launch_date", 0);
				if(!prefs.getBoolean("appirater_show_after_already_rated", false)){
					// At two or more contributions the counter resets to 0 whether or not a review
					// is requested; e.g. a stored 1 becomes 2, then 0.
					if(contributionCount >= 2){
					prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
					// A review is requested if the rate flag is set and 15 days (1,296,000,000 ms)
					// have passed since the launch date, if the remind-later flag is set and one
					// day (86,400,000 ms) has passed, or if neither flag is set.
					if((prefs.getBoolean("appirate_show_after_on_rate", false) && (System.currentTimeMillis() >= (launchDate+(15*24*60*60*1000))))
							|| (prefs.getBoolean("appirater_show_after_remind_later", false) && (System.currentTimeMillis() >= (launchDate+(1*24*60*60*1000)))) 
							|| (!prefs.getBoolean("appirate_show_after_on_rate", false) && !prefs.getBoolean("appirater_show_after_remind_later", false))){
						AppUtils.requestInAppReview(this);
					}
					}
				}
				// The flag is cleared so the same contribution is not counted on a later result,
				// and the feedback list is then reloaded.
				prefsEditor.putBoolean("is_contribution_happened", false).apply();
				new FavouriteLoadTask().execute();
			}
			
		 }
		}
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail_view);
		drawerToggleEnabled = false;
		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FoodDetailViewActivity.this.onBackPressed();
			}
		});
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
		setupBannerAd();
		flyerEnabled = false;
		// Extras must be present; getBoolean on a null bundle would throw.
		extrasBundle = getIntent().getExtras();
		String toolbarTitle1;
		boolean isFromUserFeedback = extrasBundle.getBoolean("intentFromUserFeedback");
		if (isFromUserFeedback) {
		toolbarTitle1 = "From Feedback";
		} else {
			String selectedSubcat = extrasBundle.getString("selected_subcat");
			// Toolbar title is "From Feedback", the title-cased subcategory, or empty when no
			// subcategory was passed.
			toolbarTitle1 = selectedSubcat!=null?AppUtils.toTitleCase(selectedSubcat):"";
		}
		setToolbarTitle(toolbarTitle1);
		// A missing term_id falls back to 0; the recipe rows are then looked up with that id.
		recipeId = extrasBundle.getInt("term_id", 0);
		recipeName = extrasBundle.getString("term_name");
		tableName = extrasBundle.getString("table_name");
		recipeItems = DatabaseHelper.getInstance(FoodDetailViewActivity.this).getRecipes(recipeId);
		imageName = ((RecipeDetail)recipeItems.get(0)).getImageName();
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		countryText = (TextView)findViewById(R.id.tv_country);
		servingText = (TextView)findViewById(R.id.tv_serving);
		tasteText = (TextView)findViewById(R.id.tv_taste);
		recipeImage = (ImageView)findViewById(R.id.iv_recipe);
		nameText = (TextView)findViewById(R.id.txt_entityName);
		ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
		cookingTimeText = (TextView)findViewById(R.id.tv_cookinTime);
		nutritionText = (TextView)findViewById(R.id.tv_nutrition);
		nutritionImage = (ImageView)findViewById(R.id.iv_nutritions);
		favButton = (ImageView)findViewById(R.id.iv_fav_btn);
		shareButton = (ImageView)findViewById(R.id.iv_share);
		shareButton.setVisibility(View.VISIBLE);
		editButton = (ImageView)findViewById(R.id.edit_contribute);
		progressBar = (ProgressBar)findViewById(R.id.userProgress);
		imageLayout = (LinearLayout)findViewById(R.id.image_layout);
		imageLayout.setBackgroundResource(R.drawable.bg_food_detail_view);
		nutritionImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(FoodDetailViewActivity.this,NutrientValues.class);
				// Replaces the activity's extrasBundle field with a fresh bundle for the nutrition
				// screen.
				extrasBundle = new Bundle();
				extrasBundle.putInt("recipeId", recipeId);
				extrasBundle.putString("recipeName", recipeName);
				extrasBundle.putString("recipeImage", ((RecipeDetail)recipeItems.get(0)).getImageName());
				extrasBundle.putBoolean("isRecipeImageClick", true);
				_intent.putExtras(extrasBundle);
				startActivity(_intent);
			}
		});
		nutritionImage.setBackgroundResource(R.drawable.nutritient_food);
		// The icon state reflects the local database only, not Firestore.
		if(new GuideDatabase(true).isFavorite(recipeId,tableName))
		isFavourite = true;
		else
		isFavourite = false;
		favButton.setImageResource(isFavourite?R.drawable.edubank_red:R.drawable.edubank_grsy);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a signed-in user, login is requested only when online; loginInProgress
				// makes onResume open the feedback screen after the user comes back.
				if(FirebaseAuth.getInstance().getCurrentUser() == null ) {
					if (AppUtils.checkNetworkAndToast(FoodDetailViewActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
						skipNextResume = false;
						loginInProgress = true;
						requireLogin(null, true, null, null, true, true);
					}
				} else if(FirebaseAuth.getInstance().getCurrentUser() != null ) {
					openUserFeedback();
				}
			}
		});
		favButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removing deletes the local row first and the remote document only for a
				// signed-in user; the grey icon is set at once.
				if(new GuideDatabase(true).isFavorite(recipeId,tableName)){
					skipNextResume = false;
				  new GuideDatabase(true).deleteFavorite(recipeId,tableName);
				  if(FirebaseAuth.getInstance().getCurrentUser() != null ) {
					removeFavouriteFromFirestore();
				  }
				  favButton.setImageResource(R.drawable.edubank_grsy);
				}
				else{

					if(FirebaseAuth.getInstance().getCurrentUser() != null ) {
						addFavouriteToFirestore();
					} else if(FirebaseAuth.getInstance().getCurrentUser() == null) {
						// Signed-out users see the login prompt only the first time ever, tracked
						// by a preference; the favourite is still saved locally.
						if(!prefs.getBoolean("edubank_firebase_login_dialog_shown",false)) {
							skipNextResume = true;
							requireLogin(null, true, null, null, true, true);
							prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
						}
						new GuideDatabase(true)
								.addEntityToFavorites(recipeId,recipeName, imageName, tableName,
										GuideDatabase.getInstance().getCategoryNameToShow(tableName), "food_view",0);
					}

					// The red icon is set immediately, before any Firestore write completes.
					favButton.setImageResource(R.drawable.edubank_red);
					int favCount = prefs.getInt("appirater_fav_count", 0);
			  		favCount++;
			  		prefsEditor.putInt("appirater_fav_count", favCount);
		  	  		long launchDate = prefs.getLong("appirater_launch_date", 0);
		  	  		// The favourite counter resets to 0 only when it has reached 6 and a day has
		  	  		// passed since the launch date; otherwise it keeps growing, e.g. 5→6 stays 6
		  	  		// within the first day.
		  	  		if (favCount >= 6) {
		  	  			if(System.currentTimeMillis() >= (launchDate+(1*24*60*60*1000))){
		  	  				prefsEditor.putInt("appirater_fav_count", 0);	
		  	  			}
		  	  		}
		  	  		// One apply commits both the incremented counter and any reset.
		  	  		prefsEditor.apply();
					
				}
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isNetworkConnected(getApplicationContext())) {

					// From API 23 the storage permissions are checked at runtime; below that,
					// sharing starts at once.
					if(Build.VERSION.SDK_INT>=23){

						int permissionCheck1 = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						int permissionCheck2 = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if(permissionCheck1 != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED) {

							// AppConfig.permissionPromptAllowed is global and cleared on first
							// use, so later taps share without asking again; the request uses code
							// 7.
							if(AppConfig.permissionPromptAllowed) {
								AppConfig.permissionPromptAllowed = false;
								ActivityCompat.requestPermissions(FoodDetailViewActivity.this,
														new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
														7);
								permissionRequested = true;
							} else {
								shareRecipeImage();
							}
						} else {
							shareRecipeImage();
						}
					}else{
						shareRecipeImage();
					}
				}else{
					AppUtils.checkNetworkAndToast(FoodDetailViewActivity.this, true, null);
					
				}
			}
		});


		ratingBar.setEnabled(false);
		nameText.setText(recipeName);
		nameText.setSelected(true);
		servingText.setText(String.valueOf(((RecipeDetail)recipeItems.get(0)).getServings()));
		tasteText.setText(getResources().getString(R.string.taste)+" "+((RecipeDetail)recipeItems.get(0)).getTaste());
		countryText.setText(getResources().getString(R.string.cooking_type)+" "+((RecipeDetail)recipeItems.get(0)).getCookingType());
		cookingTimeText.setText(((RecipeDetail)recipeItems.get(0)).getCookingTime());
		pagerAdapter = new FoodDetailPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 keeps both pages in memory, so swiping does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		String fileExtention=this.getString(R.string.imageSaveLocationPart);
		// Image path joins AppConfig.imageBasePath, a string resource and the recipe's image name.
		String location= AppConfig.imageBasePath + fileExtention + imageName;
		loadContributionImage(this, recipeImage, imageName, location, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// requestCode is not checked; permissionRequested alone decides whether this result is
		// handled, and it is cleared so a later result is ignored.
		if(permissionRequested) {
			permissionRequested = false;
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareRecipeImage();
				Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
			} else {
				shareRecipeImage();
				Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        // A consumed skip flag suppresses exactly one resume; otherwise a pending login leads to
        // the feedback screen once, because loginInProgress is cleared first.
        if(!skipNextResume) {
            if (loginInProgress) {
                loginInProgress = false;

                openUserFeedback();
            }
        }else {
            skipNextResume = false;
        }
    }

    @Override
	public void onStart() {
		// Analytics errors are caught and logged so they cannot stop the lifecycle call that
		// follows.
		try {
			AppUtils.getInstance(this).startSession(this.getApplicationContext());
			AppUtils.getInstance(this).logEvent("Recipe Detail Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			AppUtils.getInstance(this).logAction("Recipe Detail Page");
			AppUtils.getInstance(this).endSession(this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	private class FeedbackDataFetchTask extends AsyncTask<Void, Integer, Void>{
		/**
		 * Created with the task, so the dialog belongs to this activity instance.
		 */
		ProgressDialog _pd = new ProgressDialog(FoodDetailViewActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_pd.setMessage(getString(R.string.fetch_user_data));
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			_pd.setCancelable(false);
			_pd.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(AppUtils.isNetworkConnected(FoodDetailViewActivity.this)){
				// The fetch runs at most once while the stored flag stays true; the local table is
				// cleared even when the fetch returns null or nothing, then refilled only with a
				// non-empty list.
				if(!prefs.getBoolean("is_user_feedback_data_stored", false)){
					ArrayList<Review> feedbackDataList = AppUtils.fetchRatingsFromApi();
					new GuideDatabase(true).clearUserFeedback();
					if(feedbackDataList!=null && feedbackDataList.size()>0){
						new GuideDatabase(true).insertUserFeedbackBatch(feedbackDataList);
					}
					prefsEditor.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis()).
					putBoolean("is_user_feedback_data_stored", true).apply();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			_pd.dismiss();
			// Chains into FavouriteLoadTask, which opens the feedback screen if
			// openFeedbackAfterLoad is set.
			new FavouriteLoadTask().execute();
		}
	}
	
	private class FavouriteLoadTask extends AsyncTask<Void, Integer, Void>{
		boolean isUserFavourite = false;
		String userName = null;
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Reviews load only for a signed-in user; otherwise userFavourites keeps its earlier
			// value.
			if(FirebaseAuth.getInstance().getCurrentUser() != null ) {
				userFavourites = new GuideDatabase(true).getEntityFeedback(recipeId);
				if (userFavourites != null && userFavourites.size() > 0) {
					isUserFavourite = true;
					Collections.sort(userFavourites,new FavouriteComparator());
					userName = ((Review) userFavourites.get(0)).getUserName();
					if (userName == null || userName.equalsIgnoreCase(""))
						if (userName != null)
							new GuideDatabase(true).updateUserName("" + ((Review) userFavourites.get(0)).getUserId(), userName);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// The flag is cleared before opening so a later load does not open the screen again.
			if(openFeedbackAfterLoad){
				openFeedbackAfterLoad = false;
				openUserFeedback();
			}
		}
		
	}
	
	public class FavouriteComparator implements Comparator<Review> {
		@Override
		public int compare(Review arg0, Review arg1) {

			String d1 = arg0.getTimestamp();
			String d2 = arg1.getTimestamp();

			// Orders newest first by comparing timestamp strings as text, so order is
			// chronological only for same-width timestamps; e.g. "9" sorts before "10". A null
			// timestamp compares as the text "null".
			return String.valueOf(d2).compareTo(String.valueOf(d1));

		}
	}
}
