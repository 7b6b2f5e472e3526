/*
 * Shows, submits, edits and deletes the signed-in user's review of one item, named by the term id,
 * term name, table name and view type in the launching intent, and lists other users' reviews of
 * that item. onCreate maps the view type and table name to a Firestore category, starts two reads
 * (the user's own review, mirrored into GuideDatabase, and every user's entry for the item), and
 * draws either the submit form or the reviewed card from the local copy. Submitting saves locally,
 * then SaveReviewTask writes two Firestore documents in one batch; deleting removes the local row
 * and both documents. The reviewEdited flag is returned to the caller as the activity result.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import adapters.ReviewsAdapter;

import app.content.GuideDatabase;
import app.content.AppUtils;

import app.config.BundleConfig;

import graphics.DrawableLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import model.Review;
import model.UserProfile;

/**
 * Fields here are shared between the UI handlers, the Firestore callbacks and SaveReviewTask, so a
 * value such as review, rating or category set in one step is read by a later one.
 */
public class UserFeedbackActivity extends Activity {
    /**
     * Read from the "term_id" extra with a default of 0; combined with tableName it forms
     * Firestore document ids such as "movie_12".
     */
    private int termId;
    private String termName, imageName, userId, tableName, category;
    /**
     * Filled by SaveReviewTask just before saveReviewToFirestore, which puts it into both
     * Firestore maps; null until the first submit.
     */
    String timestamp = null;
    private SharedPreferences prefs;
    NavigationDrawerActivity helper;
    Bundle extras;
    /**
     * The initializer assigns auth as a side effect while fetching the user; auth is declared
     * below without an initializer, so it keeps that instance. currentUser is null when nobody is
     * signed in at construction, and several methods refill it from auth later.
     */
    FirebaseUser currentUser = (auth = FirebaseAuth.getInstance()).getCurrentUser();
    FirebaseAuth auth;
    FirebaseFirestore db;
    private ProgressBar progressBar, submitProgress;
    private String detailViewType;
    private TextView noReviewText;
    //variable to save edit mode data
    private double previousRating = 0;
    private String previousReviewText;

    //variable to identify if there is a moment to refresh activity
    private boolean reviewEdited = false;

    private LinearLayout fbLoginLayout, submitLayout, reviewedLayout, recyclerLayout;
    private ImageView entityImage, reviewedEntityImage;
    private TextView entityText, submitButton, cancelEdit, reviewedUserName, reviewedTime, reviewedDescription;
    private EditText experienceEdit;
    private RatingBar rateBar, reviewedRatingBar;
    /**
     * Updated only by the rating-bar listener and once at the end of onCreate;
     * saveReviewToFirestore uses this field, not the review's own rating string, when building the
     * Firestore maps.
     */
    private double rating = 0;
    private ImageButton editReview, deleteReview;
    /**
     * Written only by the text watcher, trimmed, so it stays null until the user types;
     * SaveReviewTask turns null into an empty string.
     */
    private String reviewText;
    private CardView submitCard, reviewCard;

    //Review details for recyclerView
    private ArrayList userReviews = new ArrayList();
    private RecyclerView reviewRecyclerView;
    private RecyclerView.Adapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The review last loaded or built; refreshUserContribution and enterEditMode overwrite it only
     * when a local row exists, so an earlier value survives an empty lookup, and SaveReviewTask
     * reuses it.
     */
    private Review review;

    /**
     * Assigned in the submit handler immediately before updateContributionCount, which writes
     * through it.
     */
    private SharedPreferences.Editor prefsEditor;


    /**
     * The stored preference under key "SYSTEMDEFAULT" wins: "DARKMODE" or "LIGHTMODE" (any case)
     * force a palette, and any other value, including the default, falls through to the system
     * night-mode bits. If those bits are neither YES nor NO, no branch runs and the layout colors
     * are left as inflated. All views touched here must already be looked up, so onCreate calls
     * this after every findViewById.
     */
    public void applyTheme(SharedPreferences prefs) {
        if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT"))
                .equalsIgnoreCase("DARKMODE")) {
            fbLoginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            // Dark branches give the edit and delete buttons transparent backgrounds and white
            // icon variants so they stay visible on darkGrey; light branches use white backgrounds
            // and dark icons and also set the hint color.
            editReview.setBackgroundColor(getResources().getColor(R.color.transparent));
            editReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_edit3_white));
            deleteReview.setBackgroundColor(getResources().getColor(R.color.transparent));
            deleteReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_delete_white));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));

            entityText.setTextColor(getResources().getColor(R.color.white));
            experienceEdit.setTextColor(getResources().getColor(R.color.white));
            reviewedUserName.setTextColor(getResources().getColor(R.color.white));
            noReviewText.setTextColor(getResources().getColor(R.color.white));
            reviewedTime.setTextColor(getResources().getColor(R.color.white));
            reviewedDescription.setTextColor(getResources().getColor(R.color.white));

        } else if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT"))
                .equalsIgnoreCase("LIGHTMODE")) {
            fbLoginLayout.setBackgroundColor(getResources().getColor(R.color.white));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            editReview.setBackgroundColor(getResources().getColor(R.color.white));
            editReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_edit3));
            deleteReview.setBackgroundColor(getResources().getColor(R.color.white));
            deleteReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_delet));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));

            entityText.setTextColor(getResources().getColor(R.color.black));
            experienceEdit.setTextColor(getResources().getColor(R.color.black));
            experienceEdit.setHintTextColor(getResources().getColor(R.color.light_grey));
            reviewedUserName.setTextColor(getResources().getColor(R.color.black));
            noReviewText.setTextColor(getResources().getColor(R.color.black));
            reviewedTime.setTextColor(getResources().getColor(R.color.black));
            reviewedDescription.setTextColor(getResources().getColor(R.color.black));

        }
        else if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            fbLoginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            editReview.setBackgroundColor(getResources().getColor(R.color.transparent));
            editReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_edit3_white));
            deleteReview.setBackgroundColor(getResources().getColor(R.color.transparent));
            deleteReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_delete_white));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));

            entityText.setTextColor(getResources().getColor(R.color.white));
            experienceEdit.setTextColor(getResources().getColor(R.color.white));
            reviewedUserName.setTextColor(getResources().getColor(R.color.white));
            noReviewText.setTextColor(getResources().getColor(R.color.white));
            reviewedTime.setTextColor(getResources().getColor(R.color.white));
            reviewedDescription.setTextColor(getResources().getColor(R.color.white));
        }
        else if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            fbLoginLayout.setBackgroundColor(getResources().getColor(R.color.white));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            editReview.setBackgroundColor(getResources().getColor(R.color.white));
            editReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_edit3));
            deleteReview.setBackgroundColor(getResources().getColor(R.color.white));
            deleteReview.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_delet));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));

            entityText.setTextColor(getResources().getColor(R.color.black));
            experienceEdit.setTextColor(getResources().getColor(R.color.black));
            experienceEdit.setHintTextColor(getResources().getColor(R.color.light_grey));
            reviewedUserName.setTextColor(getResources().getColor(R.color.black));
            noReviewText.setTextColor(getResources().getColor(R.color.black));
            reviewedTime.setTextColor(getResources().getColor(R.color.black));
            reviewedDescription.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Chooses between the reviewed card and the blank submit form from the local GuideDatabase
     * copy for (userId, termId), using only the first row. It runs synchronously in onCreate,
     * again after fetchUserReview mirrors a server review, after cancel, after an unchanged submit
     * and after SaveReviewTask finishes, so each of those paths ends with the screen matching
     * local state.
     */
    public void refreshUserContribution() {
        System.out.println("UserFeedbackActivity : userContribution");
        GuideDatabase guideDatabase = new GuideDatabase(true);
        ArrayList<Review> reviews = guideDatabase.getUserFeedback(userId, termId);

        if (reviews.size() > 0) {
            review = reviews.get(0);
        }

        // review may still hold a value from an earlier call even when the lookup above returned
        // no rows.
        if (review != null) {
            loadUserImage(reviewedEntityImage);
            submitLayout.setVisibility(View.GONE);
            reviewedLayout.setVisibility(View.VISIBLE);

            String displayName = AppUtils.getUserDisplayNameOrFallback(this);
            reviewedUserName.setText(displayName);

            String reviewDate = review.getTimestamp();
            reviewedTime.setText(reviewDate);

            String rate = review.getRating();
            // The rating is stored as text such as "4.0", which parses to 4.0f; text that is not a
            // number would throw NumberFormatException here.
            reviewedRatingBar.setRating(Float.parseFloat(rate));

            // Collapses doubled single quotes in the stored text, so it''s is shown as it's.
            reviewedDescription.setText(review.getFeedback().replaceAll("''","'"));

        } else {
            // Form mode: the avatar goes on the form's image and the cancel link is hidden because
            // there is no saved review to return to.
            loadUserImage(entityImage);
            submitLayout.setVisibility(View.VISIBLE);
            reviewedLayout.setVisibility(View.GONE);
            entityText.setText(AppUtils.toTitleCase(termName));
            // Lets a long title scroll inside its TextView instead of being cut off.
            entityText.setMovementMethod(new ScrollingMovementMethod());
            cancelEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the reviewed card into a pre-filled form. It reloads the local row, copies its rating
     * and text into the inputs, and records both as previous values so the submit handler can
     * recognise an unchanged review. It reads review without a null check, so it relies on a
     * review having been loaded here or earlier.
     */
    public void enterEditMode() {
        GuideDatabase guideDatabase = new GuideDatabase(true);
        ArrayList<Review> reviews = guideDatabase.getUserFeedback(userId, termId);

        if (reviews.size() > 0) {
            review = reviews.get(0);
        }

        submitLayout.setVisibility(View.VISIBLE);
        reviewedLayout.setVisibility(View.GONE);

        entityText.setText(AppUtils.toTitleCase(termName));
        entityText.setMovementMethod(new ScrollingMovementMethod());
        // Shown only in edit mode; its handler redraws the card from the local copy.
        cancelEdit.setVisibility(View.VISIBLE);
        rateBar.setRating(Float.parseFloat(review.getRating()));
        experienceEdit.setText(review.getFeedback());

        // Example: a stored "4.0" gives previousRating 4.0, which equals a rating bar left at 4
        // stars.
        previousRating = Double.valueOf(review.getRating());
        previousReviewText = review.getFeedback();

        loadUserImage(entityImage);
    }

    /**
     * Called from SaveReviewTask.doInBackground. Writes the same review twice: under the user's
     * own review_collection and under the item's user_list, keyed by uid in the second case.
     * Nothing is written when no uid is available. The rating and timestamp come from the activity
     * fields, not from the passed review.
     */
    private void saveReviewToFirestore(Review review) {
        String uid = getSignedInUserId();
        if (currentUser == null) {
            currentUser = auth.getCurrentUser();
        }
        String credential = currentUser.getDisplayName();

        if (uid != null) {

            if (db == null) {
                db = FirebaseFirestore.getInstance();
            }

            String imageUrl = null;
            try {
                // String.valueOf on a null Uri yields the text "null" rather than null; the catch
                // covers a null currentUser, leaving imageUrl null.
                imageUrl = String.valueOf(currentUser.getPhotoUrl());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            String appId = getResources().getString(R.string.app_id);

            // Example: table name "Movie" and term id 12 give "movie_12"; fetch and delete build
            // the same id, so all three meet on one document.
            String entityUId = review.getTableName().toLowerCase()+"_"+review.getTermId();

            //Map to set user review on user's collection
            Map<String, Object> userReview = new UserProfile(
                    review.getTermId(),
                    review.getTermName().toLowerCase(),
                    review.getTableName().toLowerCase(),
                    review.getImageName(),
                    rating,
                    review.getFeedback(),
                    timestamp,
                    "992",
                    "Macedonia",
                    imageUrl).toReviewMap();

            // Both sets go into one batch, so commit writes both documents or neither.
            WriteBatch batch = db.batch();
            batch.set(db.collection("user_contribution").document(category)
                    .collection("user_collection").document(uid)
                    .collection("review_collection").document(entityUId), userReview);

            Map<String, Object> userData = new UserProfile(
                    rating,
                    review.getFeedback(),
                    timestamp,
                    "992",
                    "Macedonia",
                    uid,
                    credential,
                    imageUrl).toEntityUserMap();

            batch.set(db.collection("user_contribution").document(category)
                    .collection("entity_collection").document(entityUId)
                    .collection("user_list").document(uid), userData);
            try {
                // The listener is bound to this activity, so Play services drops it when the
                // activity stops; the outcome is only printed and never shown to the user.
                batch.commit().addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            System.out.println("Review check : addReviewToFirebaseDatabase : success");
                        } else {
                            System.out.println("Review check : addReviewToFirebaseDatabase : fail");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the two documents written by saveReviewToFirestore as two independent requests, not
     * a batch, so one can succeed while the other fails; each result is only logged. Nothing
     * happens without a signed-in uid, and category must already be set by onCreate.
     */
    private void removeReviewFromFirestore(Review review) {
        System.out.println("Review check : removeReviewFromFirebaseDatabase");
        String uid = getSignedInUserId();

        if (uid != null) {

            String appId = getResources().getString(R.string.app_id);

            if (db == null) {
                db = FirebaseFirestore.getInstance();
            }

            // Same lowercased table-name and term-id scheme as the save path.
            String entityId = review.getTableName().toLowerCase()+"_"+review.getTermId();
            review.getUserId();

            db.collection("user_contribution").document(category)
                    .collection("user_collection").document(uid)
                    .collection("review_collection").document(entityId)
                    .delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("Firestore", "Review Deleted");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting review ", e);
                        }
                    });

            db.collection("user_contribution").document(category)
                    .collection("entity_collection").document(entityId)
                    .collection("user_list").document(uid)
                    .delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("Firestore", "Entity Review Deleted");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting entity review ", e);
                        }
                    });
        }
    }


    /**
     * Reads every review the user has in this category, picks the one for this item, mirrors it
     * into GuideDatabase and redraws. onCreate calls it before userId is assigned, which is why it
     * takes the uid itself. The listeners are scoped to the activity, so a result arriving after
     * the activity stops is dropped.
     */
    private void fetchUserReview() {

        System.out.println("UFA : fetching");
        String uid = getSignedInUserId();
        // Nobody signed in: there is no user document to read.
        if (uid == null) return;

        FirebaseFirestore db;
        db = FirebaseFirestore.getInstance();
        db.collection("user_contribution").document(category)
                .collection("user_collection").document(uid)
                .collection("review_collection")
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {

                        System.out.println("UFA : fetching : complete listener");
                        if (task.isSuccessful()) {

                            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {

                                try {

                                    System.out.println("UFA : fetching : " +
                                            document.getData().get("entity_id") + " - " + termId);
                                    // Two tests must pass: the stored entity_id equals the term id
                                    // as text, and the document id equals tableName_termId
                                    // ignoring case, so "Movie_12" matches the saved "movie_12". A
                                    // document without entity_id throws here; the catch below
                                    // skips just that document.
                                    if (document.getData().get("entity_id").toString()
                                            .equals(String.valueOf(termId))
                                            && document.getId().equalsIgnoreCase(tableName + "_" + termId)) {
                                        System.out.println("UFA : fetching : entity id");
                                        Review review = new Review();
                                        review.setTermId(termId);
                                        review.setRating(String.valueOf(document.getData().get("entity_rating")));
                                        review.setFeedback((String) document.getData().get("entity_feedback"));
                                        review.setTimestamp((String) document.getData().get("entity_rate_timeStamp"));
                                        review.setUserId(uid);
                                        review.setUserName(AppUtils.getUserDisplayName());
                                        review.setStatus(1);

                                        // Saved locally first because refreshUserContribution
                                        // reads only the local database.
                                        GuideDatabase guideDatabase = new GuideDatabase(true);
                                        guideDatabase.saveUserFeedback(review);
                                        refreshUserContribution();
                                    }
                                    else{
                                        System.out.println("UFA : fetching : not entity id");
                                    }
                                } catch (Exception e) {
                                    System.out.println("UFA : fetching : exception caught");
                                    e.printStackTrace();
                                }
                            }
                            // Redraws once more after the loop so the screen reflects local state
                            // even when no document matched.
                            refreshUserContribution();
                        } else {
                            System.out.println("UFA : fetching : complete listener : task unsuccessful");
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("UFA : fetching : fail listener");
            }
        });
    }

    /**
     * Loads every user's entry for this item, newest first by the stored timestamp text, and keeps
     * all but the signed-in user's own. Success, an unsuccessful task and a failure all end in
     * showUserReviews, so the spinner started by showLoadingState is always hidden.
     */
    private void fetchAllUserReviews() {

        //Review Details for recyclerView
        System.out.println("fetching users reviews : fetching");
        String uid = getSignedInUserId();

        // Must match the document id built in saveReviewToFirestore.
        String entityId = tableName.toLowerCase()+"_"+termId;

        FirebaseFirestore db;
        db = FirebaseFirestore.getInstance();
        db.collection("user_contribution").document(category)
                .collection("entity_collection").document(entityId)
                .collection("user_list").orderBy("entity_rate_timeStamp", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {

                        System.out.println("fetching users reviews : fetching : complete listener");
                        if (task.isSuccessful()) {

                            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {

                                try {

                                    String userId = (String) document.getData().get("user_id");
                                    // The user's own entry is skipped; it is shown in its own
                                    // card. With nobody signed in every entry is shown.
                                    if(uid == null || !uid.equalsIgnoreCase(userId)) {

                                        // A missing user_image_url or entity_rating becomes the
                                        // text "null" through String.valueOf, so the Uri is parsed
                                        // from that text rather than being null.
                                        Review review = new Review((String) document.getData().get("user_name"),
                                                Uri.parse(String.valueOf(document.getData().get("user_image_url"))),
                                                String.valueOf(document.getData().get("entity_rating")),
                                                (String) document.getData().get("entity_feedback"),
                                                (String) document.getData().get("entity_rate_timeStamp")

                                        );
                                        // Appends to the shared list; showUserReviews replaces it
                                        // afterwards so a later fetch does not add to old results.
                                        userReviews.add(review);
                                    }
                                    System.out.println("fetching users reviews : fetching : sync() method : size" +
                                            userReviews.size());

                                    System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : size" +
                                            userReviews.size());

                                    System.out.println("Entities size : "+userReviews.size());

                                } catch (Exception e) {
                                    System.out.println("fetching users reviews : fetching : exception caught");
                                    e.printStackTrace();
                                }
                            }
                            showUserReviews();
                        } else {
                            System.out.println("fetching users reviews : fetching : complete listener : task unsuccessful");
                            // An unsuccessful task still goes to showUserReviews, which finds an
                            // empty list and shows the no-review text.
                            showUserReviews();
                            System.out.println("getEduBankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("fetching users reviews : fetching : fail listener");
                showUserReviews();
                System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : failListener");
                System.out.println("getEduBankListFromFirebaseDb : addOnFailureListener ");
            }
        });
    }

    /**
     * Hides the spinner and shows either the list or the no-review text.
     */
    private void showUserReviews(){

        System.out.println("fetching users reviews : postFetching");
        progressBar.setVisibility(View.GONE);
        if (userReviews.size() != 0) {
            System.out.println("fetching users reviews : postFetching : recycler view");

            noReviewText.setVisibility(View.GONE);
            reviewRecyclerView.setVisibility(View.VISIBLE);
            // List.sort and Comparator.comparing need API 24; on older versions the server's
            // ordering stands. The timestamp text "yyyy-MM-dd HH:mm:ss" has fixed-width fields
            // with the largest unit first, so string order equals time order and reversed puts the
            // newest first. A review with a null timestamp would make this comparison throw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                userReviews.sort(Comparator.comparing(Review::getTimestamp).reversed());
            }
            // A new adapter is built on each call with the list gathered by the fetch.
            reviewAdapter = new ReviewsAdapter(UserFeedbackActivity.this,
                    userReviews, UserFeedbackActivity.this);
            reviewRecyclerView.setAdapter(reviewAdapter);
            System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : adapter set");

        } else {
            System.out.println("fetching users reviews : postFetching : no review found");
            System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : size is 0");
            noReviewText.setVisibility(View.VISIBLE);
            reviewRecyclerView.setVisibility(View.GONE);
        }
        // The field now points at a fresh empty list while the adapter keeps the object it was
        // handed, so the next fetch starts empty.
        userReviews = new ArrayList();
    }

    /**
     * Returns the uid of the cached currentUser, asking auth only while the cache is null; a null
     * result means nobody is signed in.
     */
    private String getSignedInUserId() {
        String uid = null;
        if (currentUser == null) {
            currentUser = auth.getCurrentUser();
            if (currentUser != null) {
                uid = currentUser.getUid();
            }
        } else {
            uid = currentUser.getUid();
        }
        return uid;
    }

    /**
     * Keeps rating in step with the bar and makes the submit button clickable and green only for a
     * rating above zero.
     */
    private void setupRatingBar(){
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {

                // A rating of 0, for example after the bar is cleared, makes the submit button
                // unclickable and greys it.
                rating = ratingBar.getRating();
                if(rating>0){
                    submitButton.setClickable(true);
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                }
                else{
                    submitButton.setClickable(false);
                    submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
                }
            }
        });
    }

    /**
     * Puts the list area into its loading state and then starts the fetch, whose every outcome
     * ends in showUserReviews to undo it.
     */
    private void showLoadingState() {
        System.out.println("fetching users reviews : preFetch");
        reviewRecyclerView.setVisibility(View.GONE);
        noReviewText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        fetchAllUserReviews();
    }

    /**
     * Each tap spins the form's image one full turn backwards, from 360 to 0 degrees, over 600 ms.
     */
    private void setupEntityImageAnimation(){
        entityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator rotation = ObjectAnimator.ofFloat(entityImage, View
                        .ROTATION, 360f, 0f);
                rotation.setDuration(600);
                rotation.start();

            }
        });
    }

    /**
     * Keeps reviewText in step with the input field.
     */
    private void setupExperienceWatcher() {
        experienceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int startCount, int counts, int afterCount) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int startCount, int before, int afterCount) {
                // Trimming means text of only spaces counts as empty. This only turns the button
                // green; clickability is controlled by the rating-bar listener alone.
                reviewText = experienceEdit.getText().toString().trim();
                if ((rating > 0) && (reviewText.length()>0)){
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Switches the reviewed card into the pre-filled form.
     */
    private void setupEditButton(){
        editReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });
    }

    /**
     * Deletes the review locally and in Firestore, then closes the screen.
     */
    private void setupDeleteButton(){
        deleteReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local row is read before it is deleted on the next line, so its data is
                // still available for building the Firestore paths.
                ArrayList<Review> reviews = new GuideDatabase(true).getUserFeedback(userId, termId);
                new GuideDatabase(true).deleteUserFeedback(termId, userId);

                if(reviews.size()>0){
                    review = reviews.get(0);
                }

                // Term id, user id and table name are set because removeReviewFromFirestore builds
                // the document ids from them.
                review.setTermId(termId);
                review.setUserId(userId);
                review.setTableName(tableName);
                removeReviewFromFirestore(review);

                // Set so onBackPressed reports the change to the caller.
                reviewEdited = true;
                onBackPressed();
            }
        });
    }

    /**
     * Wires every listener; onCreate calls it last, after all views are found and the first draw
     * is done.
     */
    private void setupViews(){
        setupEntityImageAnimation();
        setupRatingBar();
        setupExperienceWatcher();
        setupSubmitButton();
        setupEditButton();
        setupCancelButton();
        setupDeleteButton();
    }

    /**
     * Handles three cases: no rating, an unchanged edit, and a new or changed review that is
     * saved.
     */
    private void setupSubmitButton(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rating > 0) {
                    // Example: editing a stored 4.0 review and submitting 4.0 with the same text
                    // counts as unchanged, so a toast is shown and nothing is saved. On a fresh
                    // form previousRating is 0 while rating is above 0, so this test is false and
                    // the review is saved.
                    if ((previousRating == rating) && ((previousReviewText==null)||
                            (previousReviewText.equals(reviewText)))) {
                        Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources()
                                .getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                        int lightModeBackgroundColorValue;
                        int lightModeTextColorValue;

                        // Dark toast when the preference is DARKMODE, or when it is not LIGHTMODE
                        // and the system is in night mode. Example: the default "SYSTEMDEFAULT"
                        // with night mode on gives a black background and white text, while
                        // LIGHTMODE with night mode on gives white and black.
                        if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT"))
                                .equalsIgnoreCase("DARKMODE")
                                || ((!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                                .equalsIgnoreCase("LIGHTMODE"))
                                && (((getApplicationContext().getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)))) {
                            lightModeBackgroundColorValue = getApplicationContext().getResources().getColor(R.color.black);
                            lightModeTextColorValue = getApplicationContext().getResources().getColor(R.color.white);
                        } else {
                            lightModeBackgroundColorValue = getApplicationContext().getResources().getColor(R.color.white);
                            lightModeTextColorValue = getApplicationContext().getResources().getColor(R.color.black);
                        }
                        // Toast.getView can return null for plain text toasts on newer platform
                        // versions; the catch then skips the styling and the toast is still shown.
                        View view = toast.getView();
                        try {
                            view.getBackground().setColorFilter(lightModeBackgroundColorValue, PorterDuff.Mode.SRC_IN);
                            TextView textView = view.findViewById(android.R.id.message);
                            textView.setTextColor(lightModeTextColorValue);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        toast.show();
                        // Returns from edit mode to the reviewed card.
                        refreshUserContribution();

                    } else {

                        submitProgress.setVisibility(View.VISIBLE);
                        reviewEdited = true;
                        // A fixed English locale keeps the digits ASCII, so the stored text sorts
                        // in time order.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
                        String datetime = df.format(new Date());
                        review = new Review();
                        review.setTermId(termId);
                        review.setTermName(termName);
                        review.setImageName(imageName);
                        review.setUserId(userId);
                        review.setRating(rating + "");
                        review.setTableName(tableName);
                        review.setFeedback(reviewText);
                        review.setStatus(1);
                        review.setTimestamp(datetime);
                        System.out.println("Review check : submit click");

                        GuideDatabase guideDatabase = new GuideDatabase(true);
                        // The local row is saved before the background task, so the card can be
                        // drawn from it; SaveReviewTask saves the review again after its Firestore
                        // write.
                        guideDatabase.saveUserFeedback(review);
                        new SaveReviewTask().execute();
                        prefsEditor = prefs.edit();
                        // Records that a contribution happened under "is_contribution_happened" in
                        // the shared preferences.
                        prefsEditor.putBoolean("is_contribution_happened", true).apply();
                        // Must follow the prefsEditor assignment above, because
                        // updateContributionCount writes through that editor.
                        updateContributionCount();
                    }
                } else {
                    // Zero rating: the same styled message toast, with no save.
                    Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources()
                            .getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                    int lightModeBackgroundColorValue;
                    int lightModeTextColorValue;

                    if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT"))
                            .equalsIgnoreCase("DARKMODE")
                            || ((!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                            .equalsIgnoreCase("LIGHTMODE"))
                            && (((getApplicationContext().getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)))) {
                        lightModeBackgroundColorValue = getApplicationContext().getResources().getColor(R.color.black);
                        lightModeTextColorValue = getApplicationContext().getResources().getColor(R.color.white);
                    } else {
                        lightModeBackgroundColorValue = getApplicationContext().getResources().getColor(R.color.white);
                        lightModeTextColorValue = getApplicationContext().getResources().getColor(R.color.black);
                    }
                    View view = toast.getView();
                    try {
                        view.getBackground().setColorFilter(lightModeBackgroundColorValue, PorterDuff.Mode.SRC_IN);
                        TextView textView = view.findViewById(android.R.id.message);
                        textView.setTextColor(lightModeTextColorValue);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    toast.show();
                }

            }
        });
    }

    /**
     * Leaves edit mode by redrawing from the local copy; the form fields keep what was typed.
     */
    private void setupCancelButton(){
        cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshUserContribution();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // request for no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the window background leaves the colors set by applyTheme as the visible
        // background.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        // requestWindowFeature above must run before the content view is set.
        setContentView(R.layout.activity_userfeedback);
        //setup global prefs
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        helper = new NavigationDrawerActivity();
        fbLoginLayout = findViewById(R.id.activity_fblogin);
        submitLayout = findViewById(R.id.submit_layout);
        reviewedLayout = findViewById(R.id.reviewed_layout);
        entityText = findViewById(R.id.entityText);
        reviewedEntityImage = findViewById(R.id.reviewed_entity_image);
        reviewedUserName = findViewById(R.id.reviewed_user_name);
        reviewedTime = findViewById(R.id.reviewd_time);
        reviewedDescription = findViewById(R.id.reviewed_description);
        reviewedRatingBar = findViewById(R.id.reviewed_rateBar);
        editReview = findViewById(R.id.edit_review);
        deleteReview = findViewById(R.id.delete_review);
        cancelEdit = findViewById(R.id.cancel_edit);
        noReviewText = findViewById(R.id.no_review_text);
        noReviewText.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        submitProgress = new ProgressBar(this, null,
                android.R.attr.progressBarStyleSmall);
        submitProgress.setVisibility(View.GONE);
        submitButton = findViewById(R.id.submit);
        experienceEdit = findViewById(R.id.experienceEdit);
        rateBar = findViewById(R.id.rateBar);
        entityImage = findViewById(R.id.entity_image);
        submitCard = findViewById(R.id.card_submit_layout);
        reviewCard = findViewById(R.id.review_card_layout);
        recyclerLayout = findViewById(R.id.recycler_layout);

        //Review recycler View starts here
        reviewRecyclerView = findViewById(R.id.user_review_recycler_view);
        reviewRecyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(UserFeedbackActivity.this, 1);
        reviewRecyclerView.setLayoutManager(layoutManager);
        // The intent must carry extras; reviewEdited is seeded from the "review_edited" extra so
        // an earlier change is still reported on return.
        extras = getIntent().getExtras();
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        imageName = extras.getString("imageName");
        tableName = extras.getString("table_name");
        detailViewType = extras.getString("detail_view_type");
        reviewEdited = extras.getBoolean("review_edited", false);
        // Runs only after every view used by applyTheme has been looked up.
        applyTheme(prefs);

        // Picks the Firestore category document. When SECONDARY_FLAG is set every item goes under
        // "places"; otherwise the view type decides, and for "list_view" the table name does,
        // compared ignoring case, with "Celebrity_Cells" mapping to "people". Other table names or
        // view types leave category unassigned.
        if(!BundleConfig.SECONDARY_FLAG){
            switch (detailViewType) {
                case "map_view" : {
                    category = "places";
                    break;
                }
                case "list_view" : {
                    if (tableName.equalsIgnoreCase("movie")) {
                        category = "movie";
                    } else if (tableName.equalsIgnoreCase("flora")) {
                        category = "flora";
                    } else if (tableName.equalsIgnoreCase("animal")) {
                        category = "animal";
                    } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                        category = "people";
                    }
                    break;
                }
                case "route_view" : {
                    category = "route";
                    break;
                }
                case "food_view" : {
                    category = "food";
                    break;
                }

                case "language_view" : {
                    category = "language";
                    break;
                }
            }
        }else{
            category = "places";
        }

        // Order matters: the own-review fetch is asynchronous and finds its own uid, userId is set
        // next, the list fetch starts with its spinner, and refreshUserContribution then draws at
        // once from local data using that userId.
        fetchUserReview();
        userId = getSignedInUserId();
        showLoadingState();

        refreshUserContribution();
        setupViews();
        // Picks up the bar's starting value so rating agrees with what is shown before any change.
        rating = rateBar.getRating();
    }

    // Sends the submitted review to Firestore in the background
    private class SaveReviewTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Review check : SendUserDataToServerAsync : preExecute");
        }

        /**
         * Fills review from the activity fields, stamps the current time into timestamp, and
         * writes to Firestore only when FirebaseAuth reports a signed-in user. The status is set
         * to 0 and raised to 1 only on that signed-in path.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
            if (auth == null) {
                auth = FirebaseAuth.getInstance();
                if (currentUser == null) {
                    currentUser = auth.getCurrentUser();
                }
            } else {
                if (currentUser == null) {
                    currentUser = auth.getCurrentUser();
                }
            }
            Date date = new Date();
            // Must be set before saveReviewToFirestore runs, because that method reads this field.
            timestamp = dateFormat.format(date);
            if(reviewText==null){
                reviewText = "";
            }
            if(review==null){
                review = new Review();
            }
            review.setTermId(termId);
            review.setTermName(termName);
            review.setImageName(imageName);
            review.setUserId(userId);
            // With nobody signed in the user name is left empty.
            review.setUserName(currentUser != null ? currentUser.getDisplayName() : null);
            review.setRating(rating+"");
            review.setTableName(tableName);
            review.setFeedback(reviewText);
            review.setStatus(0);
            review.setTimestamp(timestamp);

            // Checks the live auth state rather than the cached currentUser.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                review.setStatus(1);
                System.out.println("Review check : SendUserDataToServerAsync : background : userData : Not Null");
                saveReviewToFirestore(review);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // After 700 ms the review, now carrying this task's timestamp, is saved to the local
            // database a second time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideDatabase guideDatabase = new GuideDatabase(true);
                    guideDatabase.saveUserFeedback(review);
                }
            }, 700);
            System.out.println("Review check : SendUserDataToServerAsync : postExecute");

            // Logs the completed contribution as an analytics event.
            AppUtils.getInstance(UserFeedbackActivity.this).logSelectContent("Contribution Done","User feedback");

            Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.contribution_submitted),
                    Toast.LENGTH_SHORT);
            int lightModeBackgroundColorValue;
            int lightModeTextColorValue;

            if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT"))
                    .equalsIgnoreCase("DARKMODE")
                    || ((!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                    .equalsIgnoreCase("LIGHTMODE"))
                    && (((getApplicationContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)))) {
                lightModeBackgroundColorValue = getApplicationContext().getResources().getColor(R.color.black);
                lightModeTextColorValue = getApplicationContext().getResources().getColor(R.color.white);
            } else {
                lightModeBackgroundColorValue = getApplicationContext().getResources().getColor(R.color.white);
                lightModeTextColorValue = getApplicationContext().getResources().getColor(R.color.black);
            }
            View view = toast.getView();
            try {
                view.getBackground().setColorFilter(lightModeBackgroundColorValue, PorterDuff.Mode.SRC_IN);
                TextView textView = view.findViewById(android.R.id.message);
                textView.setTextColor(lightModeTextColorValue);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            toast.show();
            // Hides the submit spinner and redraws so the saved review shows as the card.
            submitProgress.setVisibility(View.GONE);
            refreshUserContribution();
        }
    }

    /**
     * Counts submissions in the shared preferences and asks for an in-app review on the first one
     * and then on every fifth. Trace: the stored 0 becomes 1 while the shown-first-time flag is
     * false, so a review is requested, the flag is set and the count goes back to 0; later
     * submissions store 1, 2, 3 and 4, and the fifth reaches 5, requests again and resets to 0.
     */
    private void updateContributionCount() {
        int contributed = prefs.getInt("appirator_entity_review_count", 0);
        contributed = contributed +1;
        System.out.println("contribute count : "+contributed);
        boolean shownFirstTime = prefs.getBoolean("appirator_entity_review_shown_first_time", false);

        if(!shownFirstTime){
            if(contributed == 1){
                AppUtils.requestInAppReview(this);
                prefsEditor.putBoolean("appirator_entity_review_shown_first_time", true).apply();
                contributed = 0;
            }
        }
        if(contributed==5) {
            AppUtils.requestInAppReview(this);
            contributed = 0;
        }
        prefsEditor.putInt("appirator_entity_review_count",contributed).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void finish() {
        super.finish();
    }

    /**
     * Analytics calls are wrapped so an exception from them cannot stop super.onStart from
     * running.
     */
    @Override
    public void onStart() {
        try {
            AppUtils.getInstance(this).startSession(UserFeedbackActivity.this);
            AppUtils.getInstance(this).logEvent("User feedback View");

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Closes the analytics session, again guarded so super.onStop always runs.
     */
    @Override
    public void onStop() {
        try {
            AppUtils.getInstance(this).logAction("User feedback View");
            AppUtils.getInstance(this).endSession(UserFeedbackActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Both the back button and the delete handler end here, always returning RESULT_OK with the
     * reviewEdited flag in "review_edited".
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("review_edited", reviewEdited);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns a square bitmap of the source's width with everything outside a centered circle
     * clipped away. Example: a 100-pixel-wide source gives a 100 by 100 result with the circle
     * centered at 49.5 and a radius of 50. A source taller or shorter than it is wide is scaled
     * into that square.
     */
    public Bitmap circleCrop(Bitmap bitmap) {
        int size = bitmap.getWidth();
        Bitmap dst_bmp = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst_bmp);
        Path type = new Path();
        type.addCircle(((float) size - 1) / 2, ((float) size - 1) / 2,
                Math.min(((float) size), ((float) size)) / 2,
                Path.Direction.CCW);
        canvas.clipPath(type);

        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight()), new Rect(0, 0, size, size), null);
        return dst_bmp;
    }

    /**
     * Loads the signed-in user's photo into the given view through Picasso, showing the default
     * user image while loading and on failure. With no signed-in user or no photo, imageUri stays
     * null.
     */
    public void loadUserImage(final ImageView imageView) {
        if (currentUser == null) {
            currentUser = auth.getCurrentUser();
        }

        Uri imageUri = null;
        try {
            imageUri = currentUser.getPhotoUrl();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // onBitmapLoaded gives the circle-cropped photo; the other two callbacks show user_default
        // and disable the view.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(circleCrop(bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                imageView.setImageResource(R.drawable.user_default);
                imageView.setEnabled(false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setImageResource(R.drawable.user_default);
                imageView.setEnabled(false);
            }
        };
        Picasso.get()
                .load(imageUri)
                .into(target);
    }
}
