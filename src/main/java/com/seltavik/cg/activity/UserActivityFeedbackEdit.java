/*
 * An Android screen where the signed-in user rates one entity, chosen through intent extras, and
 * writes or edits a review of it. onCreate runs four steps in order: loadReview reads the extras
 * and any stored review from the local GuideDatabase, setupBinding inflates the layout and applies
 * the theme, populateViews fills the widgets, and setupListeners wires them up. The listeners keep
 * the rating and reviewText fields current and enable submit only when either differs from the
 * loaded values. Submitting runs FeedbackSaveTask, which inserts or updates the local review and,
 * for a Firebase user, writes two Firestore documents in one batch. Every exit goes through
 * onBackPressed, which hands a "review_edited" flag back to the caller.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.macedonia.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import app.util.HttpClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.binding.ReviewEditBase;

import model.Review;
import model.UserProfile;

public class UserActivityFeedbackEdit extends Activity {

    private String entityName;
    private String entityType;
    private ReviewEditBase binding;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private String userId;
    private String userEmail;
    /**
     * Baseline loaded from storage; rating and reviewText are compared against originalRating and
     * originalReview to decide whether anything changed.
     */
    private double originalRating;
    private double rating = 0;
    private String originalReview;
    private String reviewText;
    /**
     * Stays null until FeedbackSaveTask formats the current time into it, and bindReviewData reads
     * it, so bindReviewData only gets a timestamp when called from that task.
     */
    private String submissionDate = null;
    private int termId;
    private String tableName;
    private String detailViewType;
    private Bundle intentExtras;
    /**
     * Returned to the caller as the "review_edited" extra; it becomes true only after a save
     * completes.
     */
    private boolean isReviewEdited = false;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Captured when the activity object is constructed, so it can be null then; bindReviewData
     * reads the current user again in that case.
     */
    private FirebaseUser user = mAuth.getCurrentUser();

    private FirebaseFirestore firestore;

    private Review reviewDetails;

    // Writes the review both under the user's contributions and under the entity's user list
    private void bindReviewData(Review reviewDetails) {
        if( user == null) {
            user = mAuth.getCurrentUser();
        }
        if(userId != null) {
            if( firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String storedPhotoUrl = String.valueOf(user.getPhotoUrl());

            String countryCode;
            // With SECONDARY_FLAG set, the Firestore key comes from AppConfig.defaultTableName
            // instead of the review's own table name.
            if(BundleConfig.SECONDARY_FLAG) {
                countryCode = AppConfig.defaultTableName;
            } else {
                countryCode = reviewDetails.getTableName();
            }
            String tableName = countryCode.toLowerCase();
            // Document id is the lower-cased table name plus the term id; for example, table
            // "Flora" and term 12 give "flora_12".
            String reviewIdValue = tableName + "_" + reviewDetails.getTermId();

            // The map for the user's own list carries term id, name, table and image, while the
            // map for the entity's list carries user id and email instead.
            Map<String, Object> ReviewMapToOtherUser = new UserProfile(reviewDetails.getTermId(), reviewDetails.getTermName().toLowerCase(), tableName, reviewDetails.getImageName(), rating, reviewDetails.getFeedback(), submissionDate, "992", "Macedonia", storedPhotoUrl).toReviewMap();

            Map<String, Object> ReviewMap = new UserProfile(rating, reviewDetails.getFeedback(), submissionDate, "992", "Macedonia", userId, userEmail, storedPhotoUrl).toEntityUserMap();

            // A batch commits both set calls together, so the two copies do not drift apart when
            // one write fails.
            WriteBatch batch = firestore.batch();
            batch.set(firestore.collection("user_contribution").document(entityType).collection("user_collection").document(userId).collection("review_collection").document(reviewIdValue), ReviewMapToOtherUser);
            batch.set(firestore.collection("user_contribution").document(entityType).collection("entity_collection").document(reviewIdValue).collection("user_list").document(userId), ReviewMap);
            try {
                // Passing the activity scopes the listener to its lifecycle; the result is only
                // printed, and the user is not told if it fails.
                batch.commit().addOnCompleteListener(this, task -> {
                    if( task.isSuccessful()) {
                        System.out.println("FireStore : Review : Added : allReviewCollection");
                    } else {
                        System.out.println("FireStore : Review : Error adding : allReviewCollection");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Order matters: loadReview sets preferences and the original values, which applyTheme and
        // populateViews need, and setupBinding must create binding before the views are filled.
        loadReview();
        setupBinding();
        populateViews();
        setupListeners();

    }

    public void loadReview() {

        // Portrait is forced only below API 26; newer devices keep the manifest or default
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userId = AppUtils.getUserId();
        userEmail = AppUtils.getUserDisplayName();

        intentExtras = getIntent().getExtras();
        // A missing "term_id" extra falls back to 0, and the string extras fall back to empty
        // strings.
        termId = intentExtras.getInt("term_id", 0);
        tableName = intentExtras.getString("table_name","");
        detailViewType = intentExtras.getString("detail_view_type","");

        entityName = intentExtras.getString("intent_entity_name","");
        // entityType selects the Firestore document; a detail view type or list table name not
        // listed below leaves it null.
        if(BundleConfig.SECONDARY_FLAG) {
            entityType = "places";
        } else {
            switch (detailViewType) {
                case "list_view":
                    // Table names are matched without case, so "FLORA" and "flora" both give
                    // "flora"; "Celebrity_Cells" maps to "people".
                    if (tableName.equalsIgnoreCase("movie")) {
                        entityType = "movie";
                    } else if (tableName.equalsIgnoreCase("flora")) {
                        entityType = "flora";
                    } else if (tableName.equalsIgnoreCase("animal")) {
                        entityType = "animal";
                    } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                        entityType = "people";
                    }
                    break;
                case "map_view":
                    entityType = "places";
                    break;
                case "route_view":
                    entityType = "route";
                    break;
                case "food_view":
                    entityType = "food";
                    break;
                case "language_view":
                    entityType = "language";
                    break;
            }
        }

        GuideDatabase guideDatabase = new GuideDatabase( true );
        // Looks up stored reviews by user id and term id; only the first entry, if any, is used.
        ArrayList<Review> userReview = guideDatabase.getUserFeedback(userId, termId);

        try {

            // When the list is empty, get(0) throws and the exception is swallowed. reviewDetails
            // then stays null, and the screen starts with an empty review.
            reviewDetails = userReview.get(0);

        } catch (Exception e) {

            e.printStackTrace();

        }

        // With no stored review, rating stays 0 and originalRating stays 0, so submit stays
        // disabled until the user picks a star.
        if (reviewDetails == null) {
            originalReview = "";
            reviewText = originalReview;
            return;
        }

        // Overwrites the stored table name with the one from the intent, which bindReviewData
        // later uses for the document id.
        reviewDetails.setTableName( tableName );

        // Rating is stored as text; for example "3.5" parses to 3.5, which becomes both baseline
        // and current value.
        originalRating = Float.parseFloat(reviewDetails.getRating());
        rating = originalRating;
        originalReview = reviewDetails.getFeedback();
        reviewText = originalReview;

    }

    public void setupBinding() {

        binding = DataBindingUtil.setContentView(this, R.layout.user_activity_feedback_edit);
        // applyTheme colors views through binding, so it has to follow setContentView.
        applyTheme( preferences );

    }

    public void populateViews() {

        // Submit starts unclickable and greyed; updateSubmitButton is the only place that switches
        // it on.
        binding.submitButton.setClickable( false );
        binding.submitButton.setTextColor( getResources().getColor(R.color.shade_color) );
        binding.entityNameText.setText( AppUtils.toTitleCase ( entityName ));
        binding.ratingBar.setRating( (float) originalRating );
        // Each doubled apostrophe in the stored text is shown as a single one.
        binding.reviewInput.setText( originalReview.replaceAll("''","'") );

    }

    public void setupListeners() {

        binding.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating = (double) ratingBar.getRating();
                updateSubmitButton();
            }
        });

        binding.reviewInput.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is trimmed, so adding only leading or trailing spaces does not count as
                // a change.
                reviewText = binding.reviewInput.getText().toString().trim();
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        binding.submitButton.setOnClickListener( this::onSubmitClick );

        binding.backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving with the back button always reports that nothing was edited.
                isReviewEdited = false;
                onBackPressed();
            }
        });

    }

    /**
     * Runs the save off the main thread: stamps the time, inserts or updates the review in
     * GuideDatabase, mirrors it to Firestore for a signed-in user, then closes the screen from
     * onPostExecute.
     */
    private class FeedbackSaveTask extends AsyncTask<Void, Void, Void> {

        HttpClient helper = new HttpClient();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The English locale keeps the "yyyy-MM-dd HH:mm:ss" output in ASCII digits whatever
            // the device language.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd "
                    + "HH:mm:ss", new Locale("en"));

            submissionDate = dateFormat.format(new Date());

            if (reviewText == null) {
                reviewText = "";
            }

            // A null reviewDetails means no stored review, so this is an insert; assigning the new
            // Review to reviewDetails makes any later save in this screen take the update path.
            if (reviewDetails == null) {

                System.out.println( "Edit check : insert case" + " : rate : " + rating + " Exp star : " + reviewText);

                Review review = new Review();
                reviewDetails = review;

                review.setTermId(termId);
                review.setTermName( review.getTermName() );
                review.setImageName( review.getImageName() );
                review.setUserId(userId);
                review.setUserEmail(userEmail);
                // The double is stored as text through string concatenation, so a rating of 4 is
                // saved as "4.0".
                review.setRating("" + rating);
                review.setTableName(review.getTableName());
                review.setFeedback(reviewText);
                review.setStatus(1);
                review.setTimestamp(submissionDate);

                // The Firestore copy needs a signed-in Firebase user, while the local database
                // write happens either way.
                if(FirebaseAuth.getInstance().getCurrentUser() != null) {

                    bindReviewData(review);

                }

                GuideDatabase guideDatabase = new GuideDatabase( true );
                guideDatabase.saveUserFeedback( review );

            } else {

                System.out.println( "Edit check : update case" + " : rate : " + rating + " Exp star : " + reviewText);

                reviewDetails.setTermId(termId);
                reviewDetails.setTermName( reviewDetails.getTermName() );
                reviewDetails.setImageName( reviewDetails.getImageName() );
                reviewDetails.setUserId(userId);
                reviewDetails.setUserEmail(userEmail);
                reviewDetails.setRating("" + rating);
                reviewDetails.setTableName(reviewDetails.getTableName());
                reviewDetails.setFeedback(reviewText);
                reviewDetails.setStatus(1);
                reviewDetails.setTimestamp(submissionDate);

                if(FirebaseAuth.getInstance().getCurrentUser() != null) {

                    bindReviewData(reviewDetails);
                }
                GuideDatabase guideDatabase = new GuideDatabase(true);
                guideDatabase.updateFeedback(reviewDetails);

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Runs on the main thread after the save: logs an analytics event, shows a
            // confirmation toast, marks the review as edited and finishes with that result.
            AppUtils.getInstance(UserActivityFeedbackEdit.this).logSelectContent(
                    "Contribution Done", "User feedback");

            Toast toast = Toast.makeText( UserActivityFeedbackEdit.this, getResources().getString( R.string.contribution_submitted ), Toast.LENGTH_SHORT );
            int toastBackgroundColor, toastFontColor;
            // Dark colors are used when the preference is "DARKMODE", or when it is anything but
            // "LIGHTMODE" and the system is in night mode.
            if(preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                    || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                toastFontColor = getApplicationContext().getResources().getColor(R.color.white);
            }
            else{
                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                toastFontColor = getApplicationContext().getResources().getColor(R.color.black);
            }
            // If the toast view, its background or its message view is null, the
            // NullPointerException is caught and the toast is shown with default styling.
            View view = toast.getView();
            try {
                view.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(toastFontColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }

            toast.show();

            isReviewEdited = true;
            onBackPressed();

        }

    }

    private void onSubmitClick(View view) {

        // A rating of 0 means no star is chosen; the same message is shown as when nothing
        // changed.
        if (rating > 0) {

            // Saves when the rating or the text differs from the loaded values; with a null
            // originalReview only a rating change counts.
            if((originalRating != rating) || (originalReview != null && !originalReview.equals( reviewText ))) {

                new FeedbackSaveTask().execute();
                // The contribution flag is written as soon as the task starts, before the save
                // finishes or could fail.
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("is_contribution_happened", true).apply();

            } else {

                Toast toast = Toast.makeText( this, getResources().getString( R.string.empty_fields_to_review_msg ), Toast.LENGTH_SHORT );
                int toastBackgroundColor, toastFontColor;
                if(preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                        || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
                    toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                    toastFontColor = getApplicationContext().getResources().getColor(R.color.white);
                }
                else{
                    toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                    toastFontColor = getApplicationContext().getResources().getColor(R.color.black);
                }
                View view1 = toast.getView();
                try {
                    view1.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                    TextView text = view1.findViewById(android.R.id.message);
                    text.setTextColor(toastFontColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }

                toast.show();
            }

        } else {
            Toast toast = Toast.makeText( this, getResources().getString( R.string.empty_fields_to_review_msg ), Toast.LENGTH_SHORT );
            int toastBackgroundColor, toastFontColor;
            if(preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                    || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                toastFontColor = getApplicationContext().getResources().getColor(R.color.white);
            }
            else{
                toastBackgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                toastFontColor = getApplicationContext().getResources().getColor(R.color.black);
            }
            View view1 = toast.getView();
            try {
                view1.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                TextView text = view1.findViewById(android.R.id.message);
                text.setTextColor(toastFontColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }

            toast.show();
        }

    }

    private void updateSubmitButton() {

        // Same change test as onSubmitClick, run on each star or text change, so the button's
        // color and clickability track the current input.
        if( rating > 0 && (rating != originalRating || !reviewText.equals(originalReview)) ) {

            binding.submitButton.setClickable( true );
            binding.submitButton.setTextColor( getResources().getColor( R.color.submit_green ) );

        } else {

            binding.submitButton.setClickable( false );
            binding.submitButton.setTextColor( getResources().getColor( R.color.shade_color ) );

        }

    }

    // Explicit preference wins; otherwise follows the system night mode
    public void applyTheme ( SharedPreferences preferences ) {

        // For example, preference "SYSTEMDEFAULT" with the system in night mode takes this dark
        // branch, while "LIGHTMODE" never does.
        if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
            binding.reviewContainer.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            binding.entityNameText.setTextColor(getResources().getColor(R.color.white));
            binding.reviewInput.setTextColor(getResources().getColor(R.color.white));
            binding.backButton.setTextColor(getResources().getColor(R.color.white));
        }
        else if ( preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") || (!preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)) {
            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            binding.reviewContainer.setBackgroundColor(getResources().getColor(R.color.white));
            binding.entityNameText.setTextColor(getResources().getColor(R.color.black));
            binding.reviewInput.setTextColor(getResources().getColor(R.color.black));
            binding.reviewInput.setHintTextColor(getResources().getColor(R.color.light_grey));
        }

    }

    @Override
    public void onBackPressed() {

        // The result code is always RESULT_OK; the caller tells a completed save apart only
        // through the "review_edited" extra.
        Intent intent = new Intent();
        intent.putExtra("review_edited", isReviewEdited);
        setResult(RESULT_OK, intent);
        finish();

    }

}
