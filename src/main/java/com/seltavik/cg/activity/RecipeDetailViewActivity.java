/*
 * Shows one recipe's detail screen. It reads the term id, name and table from the launching intent
 * and fills a data-bound layout with recipe detail and ingredients from RecipeViewModel and with
 * reviews from ReviewViewModel. Favourites are stored in the local GuideDatabase and, for a
 * signed-in Firebase user, mirrored to a Firestore document keyed by lowercased table name and
 * term id. The review area first checks the local database for the user's own review through
 * RecipeFetchTask, and otherwise shows the newest review in the observed list. Sign-in goes
 * through a custom dialog to FirebaseUI email sign-in or anonymous sign-in, and results come back
 * through onActivityResult under codes 990 and 720.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.seltavik.cg.macedonia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import adapters.IngredientAdapter2;

import com.firebase.ui.auth.AuthUI;

import app.binding.RecipeDetailBase;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;

import graphics.DrawableLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import model.RecipeDetail;
import model.Review;
import model.UserProfile;

import viewmodels.RecipeViewModel;
import viewmodels.ReviewViewModel;

/**
 * This Activity manages the view showing recipe details
 */
public class RecipeDetailViewActivity extends NavigationDrawerActivity {
    /**
     * Data-bound layout created in bindViews; every view access goes through it, so bindViews must
     * run before setupView or any listener setup.
     */
    private RecipeDetailBase binding;
    /**
     * Launch extras read in readIntentExtras; the nutrient button's click handler replaces this
     * field with a new bundle holding only the nutrient keys.
     */
    private Bundle intentExtras;

    /**
     * Preferences file "myPref" plus its editor, holding the login-dialog-shown flag and the
     * rate-prompt counters and dates.
     */
    private SharedPreferences prefs12;
    private SharedPreferences.Editor prefsEditor6;
    /**
     * Favourite state taken once in setupView for the initial icon; onFavouriteClicked queries the
     * database again rather than trusting this value.
     */
    private boolean isFavourite;
    /**
     * Filled from the recipe detail when its LiveData delivers; until then it is null, and that
     * null is what favourites and the feedback intent receive.
     */
    private String imageName;
    private LiveData recipeLiveData;
    private LiveData ingredientsLiveData;
    private Observer recipeObserver;
    private Observer ingredientsObserver;
    private Observer reviewsObserver;
    private RecipeViewModel recipeViewModel;
    private ReviewViewModel reviewViewModel;
    /**
     * Firestore document name under user_contribution that holds this user's favourite collection.
     */
    private String category = "food";
    private RecipeDetail recipeDetail;
    private ArrayList<Review> reviews;
    private Review currentReview = null;
    /**
     * True while a login started from the favourite button is pending, so onResume and the
     * anonymous sign-in callback skip opening the feedback screen for it.
     */
    private boolean loginFromFavourite = false;
    /**
     * Set when a favourite is removed here and returned to the caller in onBackPressed.
     */
    private boolean edubankRemoved = false;
    /**
     * True while the custom login dialog is on screen; onResume does not open the feedback screen
     * while it is set.
     */
    private boolean loginDialogShowing = false;
    /**
     * Set by RecipeFetchTask when the current user's own review exists locally; showReviews leaves
     * the review views alone while it is true.
     */
    private boolean recipeFoundInDb = false;
    /**
     * Adapter for the ingredient list, rebuilt by each non-null ingredient emission.
     */
    private IngredientAdapter2 reviewAdapter;
    private List ingredients;

    /**
     * Result flag from the feedback screen; it is passed back into the next feedback intent and
     * returned to the caller on back.
     */
    private boolean reviewEdited;
    /**
     * onRequestPermissionsResult acts only while this is true and clears it, so one permission
     * result is handled once.
     */
    private boolean permissionRequested = false;
    /**
     * Fetched lazily on the first Firestore favourite write or delete.
     */
    private FirebaseFirestore firestore;
    private String termName;
    /**
     * Defaults to 0 when the intent has no term_id; it keys recipe, ingredient, review and
     * favourite lookups.
     */
    private int termId;
    private String tableName;

    /**
     * A null list is ignored, so the previous adapter stays; each non-null list gets a new adapter
     * and layout manager.
     */
    private void setIngredientList(List ingredientsWithAmounts) {
        if (ingredientsWithAmounts != null) {
            ingredients = ingredientsWithAmounts;
            binding.ingredientList.setLayoutManager(new LinearLayoutManager(this));
            binding.ingredientList.setHasFixedSize(false);
            reviewAdapter = new IngredientAdapter2(this, termId, ingredients);
            binding.ingredientList.setAdapter(reviewAdapter);
            reviewAdapter.notifyDataSetChanged();
        }
    }

    // Observe the ingredient list
    private void observeReviewList() {
        // The LiveData is raw-typed, so the value is cast to List here.
        ingredientsObserver = liveDataResult -> {
            setIngredientList((List) liveDataResult);
        };
        // Nothing is observed if the view model returns no LiveData.
        if (ingredientsLiveData != null) {
            ingredientsLiveData.observe(this, ingredientsObserver);
        }
    }


    /**
     * Needs binding, termId and both view models, which is why onCreate runs it after
     * readIntentExtras, bindViews and initViewModels.
     */
    private void setupView() {
        setupBannerAd();
        // Each reloadData call starts a RecipeFetchTask and schedules review observation one
        // second later; setupView calls it twice.
        reloadData();
        String toolbarTitle = "";
        // Title selection: with intentFromUserFeedback true the title is "From Feedback";
        // otherwise selected_subcat is title-cased, and a missing subcat gives an empty title.
        if (intentExtras.getBoolean("intentFromUserFeedback")) {
            toolbarTitle = "From Feedback";
        } else {
            String subcat = intentExtras.getString("selected_subcat");
            toolbarTitle = subcat != null ? AppUtils.toTitleCase(subcat) : "";
        }

        setToolbarTitle(toolbarTitle);


        // The favourite icon reflects the local database at creation: red when favourite, grey
        // otherwise.
        GuideDatabase guideDatabase = new GuideDatabase(true);
        isFavourite = guideDatabase.isFavorite(termId, tableName);
        if (isFavourite) {
            binding.favouriteButton.setImageResource(R.drawable.edubank_red);
        } else {
            binding.favouriteButton.setImageResource(R.drawable.edubank_grsy);
        }

        // Observe recipe detail
        recipeLiveData = recipeViewModel.getRecipe(termId);
        // Both LiveData objects must be assigned before the observe helpers run, since those
        // helpers skip a null LiveData.
        ingredientsLiveData = recipeViewModel.getIngredients(termId);
        observeRecipeData();
        observeReviewList();

        reloadData();
        binding.titleText.setText(AppUtils.toTitleCase(termName));
    }

    /**
     * Order matters: extras give termId and tableName, bindViews creates binding, initViewModels
     * creates the view models, and only then can setupView and setupListeners use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        readIntentExtras();
        bindViews();

        initViewModels();
        setupView();
        setupListeners();
    }

    /**
     * The launching intent must carry an extras bundle, otherwise intentExtras is null and the
     * reads below fail.
     */
    private void readIntentExtras() {
        // Resets the base class's isMainScreen and isCategoryView flags for this screen.
        isMainScreen = false;
        isCategoryView = false;
        prefs12 = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor6 = prefs12.edit();
        intentExtras = getIntent().getExtras();
        termId = intentExtras.getInt("term_id", 0);
        termName = intentExtras.getString("term_name");
        tableName = intentExtras.getString("table_name");
    }

    private void bindViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recipe_detail);
        setupToolbar(true, binding.toolbar);
    }

    private void observeRecipeData() {
        recipeObserver = liveDataResult -> {
            showRecipeDetails((RecipeDetail) liveDataResult);
        };
        if (recipeLiveData != null) {
            recipeLiveData.observe(this, recipeObserver);
        }
    }

    /**
     * Deletes user_contribution/{category}/user_collection/{userId}/favourite_collection/{docId}.
     * For tableName "Recipes" and termId 42 the docId is "recipes_42". Without an app key nothing
     * is sent; the local favourite is removed by the caller either way.
     */
    private void removeFromFirestoreFavourites() {
        String userId = getAppKey();
        if (userId != null) {
            if (firestore == null) firestore = FirebaseFirestore.getInstance();
            String docId = tableName.toLowerCase() + "_" + termId;
            // Listeners are registered with this activity, so the Tasks API drops them when the
            // activity stops.
            firestore.collection("user_contribution")
                    .document(category)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(docId)
                    .delete()
                    .addOnSuccessListener(this, this::onDeleteSuccess)
                    .addOnFailureListener(this, RecipeDetailViewActivity::onDeleteFailure);
        }
    }

    /**
     * Review loading runs in two steps: RecipeFetchTask starts at once to look for the user's own
     * review, and the review list is observed after 1000 ms on the main thread's Handler.
     * RecipeFetchTask also calls observeRecipeFromDb when it finds no own review.
     */
    public void reloadData() {
        loadReviews();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                observeRecipeFromDb();
            }
        }, 1000);
    }

    /**
     * A null detail leaves the views unchanged. Worked rating: "3.5" shows 3.5 stars, a null
     * rating uses "4", and a non-numeric string such as "n/a" hits the catch and also shows 4.
     */
    private void showRecipeDetails(RecipeDetail result) {
        if (result != null) {
            recipeDetail = result;
            imageName = result.getImageName();
            // imageName must be set before loadRecipeImage, which builds the URL from it.
            loadRecipeImage();
            try {
                binding.ratingBar.setRating(Float.parseFloat(result.getRating() == null ? "4" : result.getRating()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                binding.ratingBar.setRating(4);
            }
            try {
                binding.reviewCountText.setText(String.valueOf(result.getReviewCount()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            binding.recipeNameText.setText(result.getName());
            binding.descriptionText.setText(result.getDescription());
        }
    }

    /**
     * A null or empty list shows the login or write-review prompt; a non-empty list shows its
     * newest review unless the user's own review is already shown.
     */
    private void showReviews(ArrayList<Review> result) {
        if (result != null && result.size() > 0) {
            reviews = result;
            // List.sort and Comparator.comparing need API 24, so older devices keep the list in
            // the order it arrived; newer ones sort by getTimestamp's natural order, reversed, so
            // index 0 is the newest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result.sort(Comparator.comparing(Review::getTimestamp).reversed());
            }

            // When RecipeFetchTask found the user's own review, showCurrentUserReview owns these
            // views and this branch is skipped.
            if (!recipeFoundInDb) {
                binding.loginLayout.setVisibility(View.GONE);

                // <!-- RatingBar(layout) / UserFeedback -->
                binding.reviewRatingLayout.setVisibility(View.VISIBLE);
                binding.reviewUserLayout.setVisibility(View.VISIBLE);
                binding.writeReviewLayout.setVisibility(View.VISIBLE);
                binding.reviewCommentLayout.setVisibility(View.GONE);

                String userName = "";
                boolean isImageDefault = false;

                // Show picture of the latest reviewer
                try {
                    // A null or zero-length image URI selects the default avatar instead of a
                    // Picasso load.
                    if (result.get(0).getUserImage() == null || result.get(0).getUserImage().toString().length() == 0) {
                        isImageDefault = true;
                    }
                    loadUserImage(binding.reviewerImage, result.get(0).getUserImage(), isImageDefault);
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    loadUserImage(binding.reviewerImage, result.get(0).getUserImage(), isImageDefault);
                }
                try {
                    userName = reviews.get(0).getUserName();
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
                // A missing or empty reviewer name becomes "Guest"; a Guest review's comment text
                // is shown as "..." below.
                if (userName == null || userName.isEmpty()) {
                    userName = "Guest";
                }

                /*** Show User Picture : other users ****/
                try {
                    System.out.println("User Image : Other : " + result.get(0).getUserImage());
                    System.out.println("User Image : Other user");
                    loadUserImage(binding.reviewerImage, result.get(0).getUserImage(), isImageDefault);

                    binding.reviewerNameText.setText(userName);
                    binding.reviewDateText.setText(reviews.get(0).getTimestamp());
                    // The rating string must parse as a float; if it does not, the catch runs, and
                    // the name and date already set stay on screen.
                    binding.reviewRatingBar.setRating(Float.parseFloat(reviews.get(0).getRating()));
                    loadUserImage(binding.reviewerImage, result.get(0).getUserImage(), isImageDefault);

                    // show user feedback
                    if (reviews.get(0).getFeedback() != null && reviews.get(0).getFeedback().length() > 0) {
                        binding.reviewCommentLayout.setVisibility(View.VISIBLE);
                        binding.reviewCallout.setBackground(DrawableLoader.getDrawable(this, R.drawable.ic_review_callout));
                        // Doubled single quotes collapse to one, so "it''s" is shown as "it's".
                        binding.reviewCommentText.setText(
                                userName.equalsIgnoreCase("Guest") ? "..." : reviews.get(0).getFeedback().replaceAll("''", "'"));
                    } else {
                        binding.reviewCommentLayout.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    loadUserImage(binding.reviewerImage, result.get(0).getUserImage(), isImageDefault);
                }
            }
        } else {
            // With no reviews, a signed-out user sees loginLayout and no writeReviewLayout; a
            // signed-in user sees writeReviewLayout instead.
            if (!recipeFoundInDb) {
                // getAppKey returning null is treated as signed out here.
                if (getAppKey() == null) {
                    binding.loginLayout.setVisibility(View.VISIBLE);
                    binding.writeReviewLayout.setVisibility(View.GONE);

                } else {
                    binding.loginLayout.setVisibility(View.GONE);
                    binding.writeReviewLayout.setVisibility(View.VISIBLE);
                }

                // <!-- RatingBar(layout) / UserFeedback -->
                binding.reviewRatingLayout.setVisibility(View.GONE);
                binding.reviewUserLayout.setVisibility(View.GONE);
                binding.reviewCommentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after setupView, so every listener can rely on binding and the view models.
     */
    private void setupListeners() {
        setBackClickListener();
        setFavouriteClickListener();
        setNutrientClickListener();
        setShareClickListener();
        setRatingClickListener();
        setWriteReviewListener();
        setLoginClickListener();
    }


    /**
     * On a successful Firestore delete the icon is set grey again, matching the local removal
     * already done.
     */
    private void onDeleteSuccess(Void aVoid) {
        binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
    }

    /**
     * Failures are only logged; the local favourite stays deleted.
     */
    private static void onDeleteFailure(Exception e) {
        Log.w("FireStore", "Error deleting document", e);
    }

    //**Icon color fill on Favourite Click
    private void setFavouriteClickListener() {
        binding.favouriteButton.setOnClickListener(this::onFavouriteClicked);
    }

    private void setShareClickListener() {
        binding.shareButton.setOnClickListener(this::shareApp);
    }

    /**
     * Shares plain text, with termName as subject and the store link as body, through a chooser.
     * When offline, checkNetworkAndToast shows the message instead.
     */
    private void shareApp(View view) {
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            String subject = termName;
            String body = "https://play.google.com/store/apps/details?id=com.seltavik.cg.macedonia";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sharingIntent, "Share the app using"));
        } else
            AppUtils.checkNetworkAndToast(this, true, null);
    }

    private void setBackClickListener() {
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The nutrient screen gets the recipe id, name and image; recipeImage is null if the recipe
     * detail has not loaded yet.
     */
    private void setNutrientClickListener() {
        binding.nutrientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecipeDetailViewActivity.this, NutrientValues.class);
                intentExtras = new Bundle();
                intentExtras.putInt("recipeId", termId);
                intentExtras.putString("recipeName", termName);
                intentExtras.putString("recipeImage", recipeDetail != null ? recipeDetail.getImageName() : null);
                intentExtras.putBoolean("isRecipeImageClick", true);
                intent.putExtras(intentExtras);
                startActivity(intent);
            }

        });
    }

    private void setRatingClickListener() {
        binding.rateButton.setOnClickListener(this::onRatingButtonClicked);
    }

    private void setWriteReviewListener() {
        binding.writeReviewButton.setOnClickListener(this::onWriteReviewClicked);
    }

    /**
     * Providers scoped to this activity return the same view model instances across configuration
     * changes; they must exist before setupView calls getRecipe and getIngredients.
     */
    private void initViewModels() {
        recipeViewModel = ViewModelProviders.of(this).get(RecipeViewModel.class);
        reviewViewModel = ViewModelProviders.of(this).get(ReviewViewModel.class);
    }

    //**Icon color fill on Favourite Click
    private void onFavouriteClicked(View view) {
        // The database is queried on each click, so the toggle follows stored state, not the
        // isFavourite field.
        GuideDatabase guideDatabase = new GuideDatabase(true);
        boolean isFav = guideDatabase.isFavorite(termId, tableName);
        // Removal path: delete the local row, report the removal on back, and delete the Firestore
        // copy only when a Firebase user is signed in.
        if (isFav) {
            loginFromFavourite = false;
            GuideDatabase guideDatabase1 = new GuideDatabase(true);
            guideDatabase1.deleteFavorite(termId, tableName);
            edubankRemoved = true;
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                removeFromFirestoreFavourites();
            }
            binding.favouriteButton.setImageResource(R.drawable.edubank_grsy);
            Snackbar.make(view, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).setAnchorView(binding.snackbarAnchor).show();

        } else {
            // Add path: a signed-in user goes through addToFirestoreFavourites, which also writes
            // the local row. A signed-out user gets a local row only, and the login dialog the
            // first time.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                addToFirestoreFavourites();
            } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                // The shown flag is stored right after the dialog opens, so the
                // favourite-triggered login prompt and the review request scheduled one second
                // later each happen once per install.
                if (!prefs12.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                    loginFromFavourite = true;
                    showLoginDialog(null, true, null, null, true, true);
                    prefsEditor6.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    new Handler().postDelayed(new RateAppRunnable(this), 1000);
                }
                GuideDatabase guideDatabase1 = new GuideDatabase(true);
                guideDatabase1.addEntityToFavorites(termId,
                        termName,
                        imageName, tableName,
                        GuideDatabase.getInstance().getCategoryNameToShow(tableName), "food_view", 0);
            }

            // Set to filled (favourite) icon
            binding.favouriteButton.setImageResource(R.drawable.edubank_red);
            Snackbar.make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).setAnchorView(binding.snackbarAnchor).show();

            // Favourite-add counter. With a stored value of 5 it becomes 6; at 6 or more, once a
            // full day (86400000 ms) has passed since appirater_launch_date, it resets to 0. With
            // no launch date stored the date reads 0, so any count of 6 resets at once.
            int timesContributed = prefs12.getInt(
                    "appirater_fav_count", 0) + 1;
            prefsEditor6.putInt("appirater_fav_count",
                    timesContributed);

            long date_firstCommit = prefs12.getLong("appirater_launch_date", 0);
            if (timesContributed >= 6) {
                if (System.currentTimeMillis() >= date_firstCommit + 86400000) {
                    // reset the timer and count from today
                    prefsEditor6.putInt("appirater_fav_count", 0);
                }
            }
            // One apply commits the counter write, including any reset made above.
            prefsEditor6.apply();
        }
    }

    /**
     * The local row is written first, so the favourite exists locally even with no app key or a
     * failed upload; onFirestoreAdded marks it synced only when the write succeeds.
     */
    private void addToFirestoreFavourites() {
        GuideDatabase guideDatabase = new GuideDatabase(true);

        guideDatabase.addEntityToFavorites(
                termId, termName,
                imageName, tableName,
                GuideDatabase.getInstance().getCategoryNameToShow(tableName), "food_view", 0);
        String userId = getAppKey();
        if (userId != null) {
            if (firestore == null) firestore = FirebaseFirestore.getInstance();
            // The document id has the same form as in removeFromFirestoreFavourites, so an add and
            // a later delete hit the same document.
            String docId = tableName.toLowerCase() + "_" + termId;
            UserProfile userProfile = new UserProfile(termId, termName.toLowerCase(), tableName.toLowerCase(), imageName, "992", "Macedonia");
            Map favouriteData = userProfile.toMap();
            firestore.collection("user_contribution")
                    .document(category)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(docId)
                    .set(favouriteData)
                    .addOnCompleteListener(this, this::onFirestoreAdded)
                    .addOnFailureListener(this, RecipeDetailViewActivity::onFirestoreAddFailure);
        }
    }

    /**
     * Set Login Icon/Button Click Listener
     */
    private void setLoginClickListener() {
        binding.loginButton.setOnClickListener(this::onLoginClicked);
    }

    /**
     * getAppKey may be null, and RecipeFetchTask passes that straight to the local feedback query.
     */
    private void loadReviews() {
        new RecipeFetchTask(termId, getAppKey()).execute();
    }

    /**
     * Holds the activity and asks AppUtils for an in-app review when run; onFavouriteClicked posts
     * it one second after the first login dialog.
     */
    class RateAppRunnable implements Runnable {
        private final RecipeDetailViewActivity recipeDetailViewActivity;

        RateAppRunnable(RecipeDetailViewActivity recipeDetailViewActivity) {
            this.recipeDetailViewActivity = recipeDetailViewActivity;
        }

        public final void run() {
            AppUtils.requestInAppReview(this.recipeDetailViewActivity);
        }
    }

    /**
     * Only a successful write re-applies the red icon and marks the local favourite as synced.
     */
    private void onFirestoreAdded(Task task) {
        if (task.isSuccessful()) {
            binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
            GuideDatabase guideDatabase = new GuideDatabase(true);
            guideDatabase.markFavoriteSynced(termId, tableName);
            Log.d("FiresStore", "Added in eduBank");
        }
    }

    private static void onFirestoreAddFailure(Exception e) {
        Log.w("FireStore", "Error adding in eduBank", e);
    }

    /**
     * Re-enables writeReviewButton after the two-second guard set in onWriteReviewClicked.
     */
    private void enableFavouriteButton() {
        binding.writeReviewButton.setEnabled(true);
    }

    /**
     * Starts only when a network is present, and offers email sign-in alone. The result returns to
     * onActivityResult under request code 990; launch exceptions are printed and nothing else
     * happens.
     */
    private void startAuthUi(Intent signupIntent, boolean isFromFeedback, boolean isFromReview) {
        if (AppUtils.checkNetworkAndToast(this, true, null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build());
            try {
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.app-publisher.example/terms.php", "http://www.app-publisher.example/privacy.php")
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),
                        990);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void enableReviewButton() {
        binding.rateButton.setEnabled(true);
    }

    /**
     * 720 is the feedback screen's result (see openFeedbackScreen), and 990 is the FirebaseUI
     * sign-in result (see startAuthUi).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 720:
                if (resultCode == RESULT_OK) {
                    reviewEdited = data.getBooleanExtra("review_edited", false);
                }
                // Contribution counter, run only when online and a contribution was flagged. With
                // a stored count of 1 it becomes 2. If the user has not chosen "already rated",
                // reaching 2 resets it to 0 and may request a review. The request is made 15 days
                // after "rate", one day after "remind later", or at once when neither flag is set,
                // each measured from appirater_launch_date.
                if (AppUtils.checkNetworkAndToast(this, false, null)) {
                    if (prefs12.getBoolean("is_contribution_happened", false)) {
                        long timesContributed = prefs12.getLong(
                                "appirater_contribute_entity_count", 0) + 1;
                        prefsEditor6.putLong("appirater_contribute_entity_count",
                                timesContributed).apply();

                        long date_firstCommit = prefs12.getLong("appirater_launch_date", 0);
                        if (!prefs12.getBoolean("appirater_show_after_already_rated", false) && timesContributed >= 2) {
                            prefsEditor6.putLong("appirater_contribute_entity_count",
                                    0).apply();

                            // Ask again 15 days after rating, one day after "remind later", or if never asked
                            if ((prefs12.getBoolean("appirate_show_after_on_rate", false)
                                    && System.currentTimeMillis() >= date_firstCommit + 1296000000L)
                                    || (prefs12.getBoolean("appirater_show_after_remind_later", false)
                                    && System.currentTimeMillis() >= date_firstCommit + 86400000L)
                                    || (!prefs12.getBoolean("appirate_show_after_on_rate", false)
                                    && !prefs12.getBoolean("appirater_show_after_remind_later", false))) {
                                AppUtils.requestInAppReview(this);
                            }
                        }
                        // Clearing the flag keeps a later return without a new contribution from
                        // counting again.
                        prefsEditor6.putBoolean("is_contribution_happened", false).apply();
                    }
                }
                break;
            case 990:
                if (resultCode == RESULT_OK) {
                    // the user has signed in, let's handle this!
                    onEduReviewLogin(true, true);
                } else {
                    // A cancelled or failed sign-in clears loginInProgress, so onResume does not
                    // open the feedback screen.
                    loginInProgress = false;
                }
                break;
            default:
        }
    }

    /**
     * Back always returns RESULT_OK carrying both flags, so the caller can refresh after review
     * edits or favourite removals; finish is called instead of the superclass method.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("review_edited", reviewEdited);
        intent.putExtra("edubank_removed", edubankRemoved);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequested) {
            permissionRequested = false;
            // 0 is PackageManager.PERMISSION_GRANTED. Both branches share the screenshot; they
            // differ only in the toast text.
            if(grantResults[0]==0) {

                shareRecipeImage();
                Toast toast = Toast.makeText(getApplicationContext(), "Permission granted" ,Toast.LENGTH_SHORT);
                int textColor = getResources().getColor(R.color.text_color_black_white);
                int backColor =  getResources().getColor(R.color.bg_color_white_darkGrey);
                // getView can return null on newer platform versions; the NullPointerException
                // catch then skips the styling, and the plain toast still shows.
                View toastView = toast.getView();
                try {
                    toastView.getBackground().setColorFilter(backColor , PorterDuff.Mode.SRC_IN);

                    TextView toastMessage = toastView.findViewById(android.R.id.message);
                    toastMessage.setTextColor(textColor);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0 ,0 );
                }catch(NullPointerException e) {
                    e.printStackTrace();
                }
                toast.show();


            } else {
                shareRecipeImage();
                Toast toast = Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT);
                int textColor = getResources().getColor(R.color.text_color_black_white);
                int backColor =  getResources().getColor(R.color.bg_color_white_darkGrey);
                View toastView = toast.getView();
                try {
                    toastView.getBackground().setColorFilter(backColor , PorterDuff.Mode.SRC_IN);

                    TextView toastMessage = toastView.findViewById(android.R.id.message);
                    toastMessage.setTextColor(textColor);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0 ,0 );
                }catch(NullPointerException e) {
                    e.printStackTrace();
                }
                toast.show();


            }
        }

    }

    /**
     * On login click, show the login dialog
     */
    private void onLoginClicked(View view) {
        // Without a network the method stops after showing the login-specific message.
        if (!AppUtils.checkNetworkAndToast(this, true,
                getResources().getString(R.string.internet_connection_to_login))) {
            return;
        }

        // Clearing this makes the sign-in that follows open the feedback screen, not the favourite
        // path.
        loginFromFavourite = false;
        loginInProgress = true; // must set true if click Write Review also

        showLoginDialog(null, true, null, null, true, true);
    }

    /**
     * Reloads reviews on every resume, including the first one after onCreate. onActivityResult
     * runs before onResume, so a cancelled sign-in has already cleared loginInProgress here. A
     * completed login started from the login or review button opens the feedback screen once the
     * dialog is gone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadData();
        // A favourite-triggered login only clears its flag, so no feedback screen opens for it.
        if (loginFromFavourite) {
            loginFromFavourite = false;

        } else if (loginInProgress) {
            if (!loginDialogShowing) {
                loginInProgress = false;
                openFeedbackScreen();// show review screen for present
                // login user

            }
        }
    }

    /**
     * On write-review click, open the feedback screen
     */
    private void onWriteReviewClicked(View view) {

        // The two-second disable stops a double tap from opening two feedback screens.
        binding.writeReviewButton.setEnabled(false); // disable button for 2 sec.

        new Handler().postDelayed(this::enableFavouriteButton, 2000);

        openFeedbackScreen();

    }

    // On rating click, open the feedback screen
    private void onRatingButtonClicked(View view) {

        // Same 2-second guard for the rating button rateButton.
        binding.rateButton.setEnabled(false); // disable button for 2 sec.

        new Handler().postDelayed(this::enableReviewButton, 2000);

        openFeedbackScreen();

    }

    /**
     * Does nothing while any Firebase user, anonymous included, is signed in. With isFromFeedback
     * the custom three-option dialog is shown; otherwise FirebaseUI opens directly.
     */
    private void showLoginDialog(Intent signupIntent, boolean isFromFeedback, String msg,
                                 String negative_btn_msg, boolean isFromReview, boolean fromEdubank) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (isFromFeedback) { // Show AlertDialog before FirebaseAuthUi
                loginDialogShowing = true;
                Dialog dialog = new Dialog(
                        new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);

                TextView login_title = (TextView) dialog.findViewById(R.id.login_title);
                login_title.setText(R.string.user_login_text);

                TextView login_msg = (TextView) dialog.findViewById(R.id.login_msg);
                login_msg.setText(msg != null ? msg : getString(R.string.edubank_login_advantage_alert));

                LinearLayout ll_login_email = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
                TextView login_email = (TextView) dialog.findViewById(R.id.login_email);
                login_email.setText(R.string.sign_in);

                LinearLayout ll_login_guest = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
                TextView login_guest = (TextView) dialog.findViewById(R.id.login_guest);
                login_guest.setText(R.string.sign_in_guest_login_text);

                LinearLayout ll_later = (LinearLayout) dialog.findViewById(R.id.ll_later);
                TextView login_later = (TextView) dialog.findViewById(R.id.login_later);
                login_later.setText(negative_btn_msg != null ? negative_btn_msg : getString(R.string.later));


                ll_login_email.setOnClickListener(
                        v -> onLoginEmailClicked(signupIntent, isFromReview, fromEdubank, dialog, v));

                ll_login_guest.setOnClickListener(v -> onGuestLoginClicked(signupIntent, dialog, v));
                ll_later.setOnClickListener(v -> onLaterClicked(dialog, v));


                // The dialog cannot be cancelled, so it closes only through one of its three
                // options, and each of them clears loginDialogShowing.
                dialog.setCancelable(false);
                dialog.show();
            } else {  // show AuthUi directly
                startAuthUi(null, isFromReview, fromEdubank);
            }
        }
    }

    /**
     * Screenshot share in three steps: onPreExecute copies the window's drawing cache on the UI
     * thread, doInBackground writes it as a JPEG, and onPostExecute sends it through a chooser.
     */
    private void shareRecipeImage() {

        AsyncTask<Void, Void, File> shareImageTaskExecutor = new AsyncTask<Void, Void, File>() {
            View rootView;
            Bitmap bitmap;

            /**
             * Create root viewgroup for fetching bitmap
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    rootView = getWindow().getDecorView().getRootView();
                    // The content view is tried when the decor root is missing; any exception
                    // leaves bitmap null.
                    if (rootView == null) {
                        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                    }
                    if (rootView != null) {
                        rootView.setDrawingCacheEnabled(true);
                    }
                    bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected File doInBackground(Void... voids) {
                File newFile = null;
                try {
                    // Images go to a sharing/recipe_sharing_files folder under the app's external
                    // DIRECTORY_PODCASTS directory, which is created on first use.
                    File imagePath = new File(getExternalFilesDir(
                            Environment.DIRECTORY_PODCASTS),"sharing/recipe_sharing_files/");
                    // Save drawingCache(Bitmap) in Bitmap
                    if (!imagePath.exists()) {
                        imagePath.mkdirs();
                    }

                    try {
                        if (imagePath.isDirectory()) {
                            // Earlier rcpd_*.jpg files are deleted, so only the newest screenshot
                            // stays; a null listing is caught by the surrounding try.
                            for (File dir : imagePath.listFiles()) {
                                if (dir.getName().startsWith("rcpd_") && dir.getName().endsWith(".jpg")) {
                                    dir.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The name is "rcpd_" plus the current milliseconds plus ".jpg", which also
                    // matches the cleanup pattern above.
                    newFile = new File(imagePath.getAbsolutePath(),
                            "rcpd_" + System.currentTimeMillis() + ".jpg");

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(newFile);
                        // JPEG quality 90 of 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return newFile;
            }

            @Override
            protected void onPostExecute(File finalImage) {
                super.onPostExecute(finalImage);
                try {
                    // The drawing cache is turned off again on the UI thread after the file is
                    // written.
                    rootView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String TITLE = termName;
                String MESSAGE = "https://play.google.com/store/apps/details?id=com.seltavik.cg.macedonia";

                // Share the captured screenshot
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, TITLE);
                share.putExtra(Intent.EXTRA_TEXT, MESSAGE);
                share.setType("image/*");
                Uri screenshotUri = null;
                // If the image has been created
                if (finalImage != null) {
                    // From Android N the file is shared through the app's FileProvider authority;
                    // older versions pass a raw file URI.
                    if (android.os.Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.N) {
                        screenshotUri = FileProvider.getUriForFile(RecipeDetailViewActivity.this,
                                "com.seltavik.cg.macedonia.provider", finalImage);
                    } else {
                        screenshotUri = Uri.fromFile(finalImage);
                    }
                    // setFlags replaces any earlier flags with read permission, and the write
                    // permission is then added to it.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                }
                // The chooser opens even without an image; only subject and link are shared then.
                startActivity(Intent.createChooser(share, "Share"));
            }
        };
        shareImageTaskExecutor.execute();
    }


    /**
     * The URL is AppConfig.BASE_URL, then the imageSaveLocationPart string, then imageName; with
     * imageName still null it ends in "null".
     */
    private void loadRecipeImage() {
        // Load recipe image
        String imageUrl = AppConfig.BASE_URL + getString(R.string.imageSaveLocationPart) + imageName;

        loadContributionImage(this, binding.recipeImage, imageName, imageUrl, true);
    }


    /**
     * isDefault shows the bundled avatar without loading. Otherwise Picasso loads the URI: the
     * view is disabled while loading, failure restores the default avatar and leaves it disabled,
     * and success shows the bitmap cropped by toCircleBitmap.
     */
    public void loadUserImage(ImageView imageView, Uri imagePath, boolean isDefault) {
        if (isDefault) {
            imageView.setImageResource(R.drawable.user_default);
        } else {
            Picasso.get().load(imagePath).
                    placeholder(R.drawable.user_default)
                    .into(new Target() {
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.user_default);
                            imageView.setEnabled(false);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            imageView.setEnabled(false);
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            imageView.setImageBitmap(toCircleBitmap(bitmap));

                        }

                    });
        }
    }

    /**
     * Clearing loginDialogShowing here keeps onResume from opening a second feedback screen. The
     * result returns as request code 720.
     */
    public void openFeedbackScreen() {
        loginDialogShowing = false;

        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("table_name", tableName)
                .putExtra("detail_view_type", "food_view")
                .putExtra("review_edited", reviewEdited);

        startActivityForResult(intent, 720);
    }

    /**
     * User click login(Email) option, login with Email Address
     */
    private void onLoginEmailClicked(Intent intent, boolean isFromFeedback, boolean isFromReview,
                                     Dialog dialog, View v) {
        // Cleared before the AuthUI launch so the next onResume is not blocked by the flag.
        loginDialogShowing = false;
        startAuthUi(intent, isFromFeedback, isFromReview);
        dialog.dismiss();

    }

    /**
     * User chose to log in later, close the dialog
     */
    private void onLaterClicked(Dialog dialog, View v) {
        // Clearing loginInProgress keeps onResume from opening the feedback screen after the user
        // declines.
        loginDialogShowing = false;
        loginInProgress = false;
        dialog.dismiss();
    }

    /**
     * User chose guest login, sign in anonymously
     */
    private void onGuestLoginClicked(Intent intent, Dialog dialog, View v) {
        loginDialogShowing = false;
        reloadUserThenStart(intent, false, false);
        dialog.dismiss();

    }

    /**
     * Signs in anonymously when online; failure does nothing. On success there are three cases.
     * From the login or review button, the feedback screen opens and onGuestLogin(true, false)
     * runs. From the favourite button, the flag is cleared and onGuestLogin(true, true) runs.
     * Otherwise onGuestLogin(true, true) runs.
     */
    private void reloadUserThenStart(Intent intent, boolean isFromFeedback, boolean isFromReview) {
        if (AppUtils.checkNetworkAndToast(this, true, null)) {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

            /*** AnonymousLogin for Guest User ****/
            firebaseAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        System.out.println(
                                "AnonymousLogin succeded-- Uid: " + ((AuthResult) task.getResult()).getUser().getUid());

                        reloadData();
                        if (!loginFromFavourite) {
                            if (loginInProgress) {
                                loginInProgress = false;
                                openFeedbackScreen();
                                // The early return keeps the second onGuestLogin call
                                // below from also running.
                                onGuestLogin(true, false); // do on anonymous user success
                                return;
                            }
                        } else {
                            loginFromFavourite = false;
                        }

                        onGuestLogin(true, true); // do on anonymous user success

                    }
                }
            });


        }

    }

    /**
     * Looks in the local database for the current user's feedback on this recipe. doInBackground
     * always returns null and keeps the first row in the result field, so onPostExecute reads that
     * field, not its parameter.
     */
    private class RecipeFetchTask extends AsyncTask<String, Void, Review> {

        int recipeId;
        String userId;
        Review result = null;


        public RecipeFetchTask(int id, String userId) {
            this.recipeId = id;
            this.userId = userId;
        }

        protected Review doInBackground(String... params) {
            GuideDatabase guideDatabase = new GuideDatabase(true);
            ArrayList userFeedbackList = guideDatabase.getUserFeedback(this.userId, this.recipeId);
            if (userFeedbackList != null && userFeedbackList.size() > 0) {
                try {
                    // Only the first feedback row counts; a null row is treated like none.
                    Review review = (Review) userFeedbackList.get(0);
                    if (review != null) {
                        recipeFoundInDb = true;
                        result = review;
                    } else {
                        recipeFoundInDb = false;
                        result = null;
                    }
                } catch (IndexOutOfBoundsException ex) {
                    recipeFoundInDb = false;
                    result = null;
                    ex.printStackTrace();
                }
            } else {
                recipeFoundInDb = false;
                result = null;
            }
            return null;
        }

        protected void onPostExecute(Review result) {
            super.onPostExecute(result);

            // An own review counts only with a rating above 0; "0" falls through to the normal
            // review list. recipeFoundInDb is set again here on the UI thread before showReviews
            // consults it.
            if (this.result != null && Float.parseFloat(this.result.getRating()) > 0) {
                recipeFoundInDb = true;
                showCurrentUserReview(this.result);
            } else {
                recipeFoundInDb = false;
                observeRecipeFromDb();
            }

        }
    }

    /**
     * Despite its name this observes the review list, not the recipe. Each call registers a new
     * observer, bound to this activity's lifecycle, on the LiveData that getReviews returns.
     */
    private void observeRecipeFromDb() {
        reviewsObserver = liveDataResult -> {
            showReviews((ArrayList<Review>) liveDataResult);
        };
        reviewViewModel.getReviews(termId,getAppKey(), "food_view", tableName).observe(this,
                reviewsObserver);
    }

    /**
     * Shows the signed-in user's own review in the same views used for the latest review from
     * others, and hides writeReviewLayout. currentUser must be non-null here.
     */
    private void showCurrentUserReview(Review result) {
        binding.loginLayout.setVisibility(View.GONE);

        // <!-- RatingBar(layout) / UserFeedback -->
        binding.reviewRatingLayout.setVisibility(View.VISIBLE);
        binding.reviewUserLayout.setVisibility(View.VISIBLE);
        binding.writeReviewLayout.setVisibility(View.GONE);
        binding.reviewCommentLayout.setVisibility(View.GONE);

        // The display name comes from AppUtils with its fallback, and "guest" is matched in any
        // letter case.
        String userName = AppUtils.getUserDisplayNameOrFallback(this);
        boolean isImageDefault = false;

        // The default avatar is used for a guest or when the signed-in user has no photo URL.
        if (userName.equalsIgnoreCase("guest") || currentUser.getPhotoUrl() == null) {
            isImageDefault = true;
        }
        /*** Show User Picture : Currentuser****/
        System.out.println("User Image : current : " + currentUser.getPhotoUrl());
        System.out.println("User Image : current user");
        loadUserImage(binding.reviewerImage, currentUser.getPhotoUrl(), isImageDefault);

        binding.reviewerNameText.setText(AppUtils.getUserDisplayNameOrFallback(this));
        binding.reviewDateText.setText(result.getTimestamp());
        // The stored rating is parsed again here; RecipeFetchTask already checked that it is above
        // 0.
        binding.reviewRatingBar.setRating(Float.parseFloat(result.getRating()));

        // show user feedback
        if (result.getFeedback() != null
                && result.getFeedback().length() > 0) {
            binding.reviewCommentLayout.setVisibility(View.VISIBLE);
            binding.reviewCallout.setBackground(DrawableLoader.getDrawable(this, R.drawable.ic_review_callout));
            // As in showReviews, doubled single quotes are shown as one.
            binding.reviewCommentText.setText(result.getFeedback().replaceAll("''", "'"));
        } else {
            binding.reviewCommentLayout.setVisibility(View.GONE);
        }
        loadUserImage(binding.reviewerImage, currentUser.getPhotoUrl(), isImageDefault);
        return;
    }
}
