/*
 * Shows the signed-in user's own reviews as a list, loaded from the local GuideDatabase on a
 * background task and sorted by timestamp with the largest first. On first launch it can run a
 * Firebase sync first. While the sync runs, isSyncing keeps the empty-list message hidden, and a
 * sync success or failure reloads the list from the local database. Tapping a row opens a detail
 * screen chosen by the review's detail view type, or PremiumActivity if the review is locked.
 * Swiping right opens the edit screen and swiping left asks to delete; a confirmed delete removes
 * the review locally, in two Firestore paths and from the list. The reviews list, selectedPosition
 * and the shared request code 720 tie these paths together, so each handler assumes
 * selectedPosition still points at the row the user acted on.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.SyncReviewsWithFirebaseService;
import com.google.firebase.firestore.FirebaseFirestore;

import adapters.EntityCardAdapter2;
import adapters.UserEntityAdapter;

import app.binding.ActivityUserBinding;
import callback.ReviewSyncCallback;
import app.util.ColorTransparentUtils;
import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import graphics.DrawableLoader;
import app.config.BundleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Review;

public class UserActivity extends NavigationDrawerActivity {
    public String imageExtension2 = ".jpg";
    RecyclerView.LayoutManager layoutManager;
    private ActivityUserBinding binding;
    private RecyclerView.Adapter adapter;
    /**
     * Raw list of Review objects whose indices match adapter positions; each LoadReviewsTask run
     * first empties it, then replaces it with the database result.
     */
    private ArrayList reviews;
    private ArrayList categories = new ArrayList();
    private ArrayList reviewBuffer = new ArrayList();
    private ArrayList tempList = new ArrayList();
    /**
     * Blocks a second tap from opening another screen; it is set in onReviewClicked and cleared in
     * onResume, in onActivityResult for code 720, and for rows with an unrecognised detail view
     * type.
     */
    private boolean isNavigating = false;
    /**
     * Index of the row last tapped or swiped; saveReviewToFirestore and onActivityResult read it
     * to find that row again.
     */
    private int selectedPosition = 0;
    private Paint paint = new Paint();
    /**
     * True while a Firebase sync is running; while it is set, showEmptyState does nothing, so the
     * list is not reported empty before the synced data arrives.
     */
    private boolean isSyncing = false;
    private FirebaseFirestore firestore;
    /**
     * A single Bundle reused for every detail navigation, so keys put for an earlier row stay in
     * it unless a later branch overwrites them.
     */
    private Bundle extras;
    private SharedPreferences.Editor prefsEditor8;
    private SharedPreferences prefs15;
    private String userId;
    EntityCardAdapter2.OnItemClickListener adapterCallback;
    
    /**
     * The navigation icon behaves like the back button; binding must already be set, which is why
     * initViews runs after bindLayout.
     */
    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> {
            onNavigationClick(v);
        });
    }

    /**
     * Must run before bindLayout and initRecyclerView, because the sync and load paths read
     * prefs15 and userId.
     */
    private void initFields() {
        this.drawerToggleEnabled = false;

        extras = new Bundle();
        reviewBuffer = new ArrayList();
        // This preferences file holds the premium flags checked in openReviewDetail and the
        // Firebase login flag checked in syncFirebaseReviews.
        prefs15 = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor8 = prefs15.edit();

        // userId keys both the local feedback queries and the Firestore user documents.
        userId = getAppKey();

        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("Celebrity_Cells");
        categories.add("route");
    }

    private void initViews() {
        setupToolbar();
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap at the drawable's intrinsic size; on
     * API 21 and lower the drawable is first wrapped and mutated through DrawableCompat.
     * Bitmap.createBitmap throws for a width or height of zero or less, so the resource must
     * report a positive intrinsic size.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableRes) {
        Drawable drawable = DrawableLoader.getDrawable(context, drawableRes);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }


        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size makes the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private void bindLayout() {
        // Inflates the layout through data binding, then sets the toolbar title to the user's
        // display name, or to the fallback AppUtils returns.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user);
        this.setupToolbar(true, binding.toolbar);
        String displayName = AppUtils.getUserDisplayNameOrFallback(this);
        setToolbarTitle(displayName);
    }


   
    /**
     * Success listener for the delete under the user's review collection; the result is ignored.
     * These listeners are registered with the activity, so they are detached when it stops.
     */
    private static void onUserReviewSaved(Void unused) {
        // Success - no action needed
    }

    /**
     * Failure listener for that same delete; the error is ignored.
     */
    private static void onUserReviewSaveFailed(Exception error) {
        // Failure - no action needed
    }

    
    /**
     * Success listener for the delete under the entity's user list; the result is ignored.
     */
    private static void onEntityReviewSaved(Void unused) {
        // Success - no action needed
    }

    /**
     * Failure listener for the entity-side delete; the error is ignored.
     */
    private static void onEntityReviewSaveFailed(Exception error) {
        // Failure - no action needed
    }

    
    /**
     * Handles the positive button of the delete dialog. It builds a Review that holds only the
     * term id, user id and table name, deletes the local row, issues the Firestore deletes, and
     * then drops the row from the list. Under SECONDARY_FLAG the table name is
     * AppConfig.defaultTableName and not the row's own.
     */
    private void onDeleteConfirmed(int position, DialogInterface dialog, int id) {
        try {
            int reviewId = ((Review) reviews.get(position)).getTermId();
            Review deletedReview = new Review();
            deletedReview.setTermId(reviewId);
            deletedReview.setUserId(userId);
            String tableId = (BundleConfig.SECONDARY_FLAG.booleanValue() ? AppConfig.defaultTableName : ((Review) reviews.get(position)).getTableName());
            deletedReview.setTableName(tableId);
            new GuideDatabase(true).deleteUserFeedback(reviewId, userId);
            // This must run before reviews.remove, because saveReviewToFirestore reads
            // reviews.get(selectedPosition) to pick its collection, and onSwiped set
            // selectedPosition to this same position.
            saveReviewToFirestore(deletedReview);
            reviews.remove(position);
            adapter.notifyDataSetChanged();
            // When the last review is deleted, the list is swapped for the empty message.
            if (reviews.size() == 0) {
                showEmptyState();
            }
            adapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * ItemTouchHelper leaves a swiped row off screen, so notifying the adapter of a change redraws
     * it back in place when the user cancels.
     */
    private void onDeleteCancelled(int position, DialogInterface dialog, int id) {
        dialog.dismiss();
        adapter.notifyItemChanged(position);
    }

    
    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Loads the reviews: onPreExecute empties the list on the UI thread, doInBackground queries
     * the database, and onPostExecute binds a new adapter. Each successful run creates a fresh
     * UserEntityAdapter and calls attachSwipeHandler again.
     */
    private class LoadReviewsTask extends AsyncTask {
       
        protected Void loadReviewsInBackground(Void... params) {
            // SECONDARY_FLAG chooses between getFeedbackList and getAllFeedback; both queries are
            // filtered by the same userId.
            UserActivity.this.reviews = BundleConfig.SECONDARY_FLAG
                    ? new GuideDatabase(true,true).getFeedbackList(UserActivity.this.userId)
                    : new GuideDatabase(true,true).getAllFeedback(UserActivity.this.userId);

            if (reviews != null && reviews.size() > 0) {
                // ReviewDateComparator orders the rows by timestamp, largest first.
                Collections.sort(reviews, new ReviewDateComparator());
            }
            return null;
        }

        protected void showLoadedReviews(Void result) {
            super.onPostExecute(result);

            // A non-empty result shows the list and hides the empty text. An empty result shows
            // the empty state only when no sync is running, because a finished sync starts another
            // load.
            if (reviews != null && reviews.size() > 0) {
                if (binding.recyclerView.getVisibility() == View.GONE) {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                }
                if (binding.emptyText != null && binding.emptyText.getVisibility() == View.VISIBLE) {
                    binding.emptyText.setVisibility(View.GONE);
                }

                adapter = new UserEntityAdapter(UserActivity.this, reviews, adapterCallback);
                binding.recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                attachSwipeHandler();
            } else if (!isSyncing) {
                showEmptyState();
            }
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return loadReviewsInBackground((Void[]) voids);
        }

        @Override
        protected void onPostExecute(Object result) {
            showLoadedReviews((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays empty until the background query assigns the new result.
            reviews = new ArrayList();
        }
    }

    
    /**
     * Does nothing while a sync runs. If the sync spinner is still visible, the empty text is
     * hidden and not shown. Otherwise the root gets the themed background and the no-reviews
     * message.
     */
    private void showEmptyState() {
        if (!isSyncing) {
            binding.recyclerView.setVisibility(View.GONE);
            if (binding.syncProgress.getVisibility() == View.VISIBLE) {
                binding.emptyText.setVisibility(View.GONE);
            } else {
                binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_white_darkGrey));
                binding.emptyText.setVisibility(View.VISIBLE);
                binding.emptyText.setText(getResources().getString(R.string.no_reviews_given));
            }
        }
    }

 
    /**
     * Orders reviews by the string form of their timestamps, with the arguments swapped so the
     * result is descending; for example "1800" sorts before "1700".
     */
    public class ReviewDateComparator implements Comparator {
        
        public int compareReviews(Review first, Review second) {
            return String.valueOf(second.getTimestamp()).compareTo(String.valueOf(first.getTimestamp()));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareReviews((Review) o1, (Review) o2);
        }
    }

    
    /**
     * Opens the detail screen for a row. SECONDARY_FLAG is checked first, then the row's detail
     * view type. Each branch requires either a premium flag from prefs15 or review.isUnlocked();
     * otherwise it starts PremiumActivity and returns. That return leaves isNavigating set until
     * onResume clears it.
     */
    private void openReviewDetail(final ArrayList list, int position) {
        selectedPosition = position;
        Intent intent;
        try {
            if (BundleConfig.SECONDARY_FLAG.booleanValue()) {
                // Under SECONDARY_FLAG only is_premium_all or an unlocked review gets through. The
                // extras carry no table_name here but do carry intent_from_clickability.
                if (!prefs15.getBoolean("is_premium_all", false) && !((Review) list.get(position)).isUnlocked()) {
                    startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                    return;
                }

                intent = new Intent(UserActivity.this, MapViewDetailActivityNew.class);
                extras.putInt("term_id", ((Review) list.get(position)).getTermId());
                extras.putString("term_name", ((Review) list.get(position)).getTermName());
                extras.putBoolean("intentFromUserFeedback", true);
                extras.putBoolean("intent_from_clickability", true);
                intent.putExtras(extras);
            } else if ("map_view".equalsIgnoreCase(((Review) list.get(position)).getDetailViewType())) {
                // For map_view, is_premium_all, is_premium_place or an unlocked review gets
                // through.
                if (prefs15.getBoolean("is_premium_all", false)||prefs15.getBoolean("is_premium_place", false) || ((Review) list.get(position)).isUnlocked()) {
                    intent = new Intent(UserActivity.this, MapViewDetailActivityNew.class);
                    extras.putInt("term_id", ((Review) list.get(position)).getTermId());
                    extras.putString("term_name", ((Review) list.get(position)).getTermName());
                    extras.putString("table_name", ((Review) list.get(position)).getTableName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    intent.putExtras(extras);
                } else {
                    startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                    return;
                }
            } else if ("list_view".equalsIgnoreCase(((Review) list.get(position)).getDetailViewType())) {
                // For list_view, only is_premium_all or an unlocked review gets through, and the
                // sync spinner is hidden before leaving.
                if (prefs15.getBoolean("is_premium_all", false) || ((Review) list.get(position)).isUnlocked()) {
                    binding.syncProgress.setVisibility(View.GONE);
                    intent = new Intent(UserActivity.this, ListViewDetailActivity.class);
                    extras.putInt("term_id", ((Review) list.get(position)).getTermId());
                    extras.putString("term_name", ((Review) list.get(position)).getTermName());
                    extras.putString("table_name", ((Review) list.get(position)).getTableName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    intent.putExtras(extras);
                } else {
                    startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                    return;
                }

            } else if ("food_view".equalsIgnoreCase(((Review) list.get(position)).getDetailViewType())) {
                // For food_view, is_premium_all, is_premium_recipe or an unlocked review gets
                // through.
                if (!prefs15.getBoolean("is_premium_all", false) && !prefs15.getBoolean("is_premium_recipe", false) && !((Review) list.get(position)).isUnlocked()) {
                    startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                    return;
                }

                intent = new Intent(UserActivity.this, RecipeDetailViewActivity.class);
                extras.putInt("term_id", ((Review) list.get(position)).getTermId());
                extras.putString("term_name", ((Review) list.get(position)).getTermName());
                extras.putString("table_name", ((Review) list.get(position)).getTableName());
                extras.putBoolean("intentFromUserFeedback", true);
                intent.putExtras(extras);
            } else {
                // Rows with an unrecognised detail view type do nothing. isNavigating is cleared
                // so further taps are still handled.
                if (!"route_view".equalsIgnoreCase(((Review) list.get(position)).getDetailViewType())) {
                    isNavigating = false;
                    return;
                }

                // For route_view, only is_premium_all or an unlocked review gets through.
                if (prefs15.getBoolean("is_premium_all", false) || ((Review) list.get(position)).isUnlocked()) {
                    intent = new Intent(UserActivity.this, RouteDetailViewActivity.class);
                    extras.putInt("term_id", ((Review) list.get(position)).getTermId());
                    extras.putString("term_name", ((Review) list.get(position)).getTermName());
                    extras.putString("table_name", ((Review) list.get(position)).getTableName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    intent.putExtras(extras);
                } else {
                    startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                    return;
                }
            }

            // Request code 720 is shared with openFeedbackEdit, so onActivityResult handles the
            // return from either screen with the same code.
            startActivityForResult(intent, 720);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        // Tints the header with the dark primary color, converted through ColorTransparentUtils
        // with its default alpha.
        binding.headerView.setBackgroundColor(Color.parseColor(ColorTransparentUtils.toHexWithDefaultAlpha(getResources().getColor(R.color.colorPrimaryDark))));
        System.out.println("Rev Check : UserActivity : boolean : " + AppConfig.reviewsSynced);
        // The sync starts only when AppConfig.reviewsSynced is false. The local load below still
        // runs at once, and isSyncing stops it from reporting an empty list while the sync is in
        // progress.
        if (!AppConfig.reviewsSynced) {
            syncFirebaseReviews();
        }
        // A grid with one span lays the rows out as a single vertical column.
        layoutManager = new GridLayoutManager(UserActivity.this, 1);
        setupBannerAd();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(layoutManager);
        new LoadReviewsTask().execute(new Void[0]);
    }

 
    /**
     * Builds a confirmation dialog with a centered custom title. It cannot be cancelled, so the
     * user must pick Delete, which goes to onDeleteConfirmed, or Cancel, which goes to
     * onDeleteCancelled.
     */
    private void showDeleteDialog(int position) {
        try {
            TextView dialogTitle = new TextView(UserActivity.this);
            dialogTitle.setText(getResources().getString(R.string.alert));
            dialogTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
            dialogTitle.setPadding(10, 10, 10, 10);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.WHITE);
            dialogTitle.setTextSize(20F);
            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
            android.app.AlertDialog alert = builder.setCancelable(false)
                    .setCustomTitle(dialogTitle)
                    .setMessage(getString(R.string.alert_msg_review_delete))
                    .setPositiveButton(getResources().getString(R.string.delete_camel_case), (dialog, id) -> {
                        onDeleteConfirmed(position, dialog, id);
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_camel_case), (dialog, id) -> {
                        onDeleteCancelled(position, dialog, id);
                    })
                    .show();

            // The button and message views exist only after show(), which is why they are looked
            // up here. Clearing the transformation method keeps the button labels in the case the
            // strings use.
            Button positiveButton = alert.findViewById(android.R.id.button1);
            positiveButton.setTransformationMethod(null);
            Button negativeButton = alert.findViewById(android.R.id.button2);
            negativeButton.setTransformationMethod(null);
            TextView textView = alert.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            alert.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Starts SyncReviewsWithFirebaseService only when the network check passes and
     * is_firebase_login is true. The service callbacks update isSyncing and then switch to the UI
     * thread for view changes. Both success and failure reload the list from the local database.
     */
    private void syncFirebaseReviews() {
        if (AppUtils.checkNetworkAndToast(this, Boolean.FALSE, null) && prefs15.getBoolean("is_firebase_login", false)) {
            // isSyncing is set before the service starts, so a load that finishes first does not
            // show the empty message.
            isSyncing = true;

            try {
                Intent in = new Intent(UserActivity.this, SyncReviewsWithFirebaseService.class);
                SyncReviewsWithFirebaseService.startSync(UserActivity.this, in, new ReviewSyncCallback() {
                    @Override
                    public void onSyncSuccess() {
                        if (NavigationDrawerActivity.currentActivity != null) {
                            isSyncing = false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgress != null) {
                                        binding.syncProgress.setVisibility(View.GONE);
                                    }
                                    // the synced reviews are in the local database now
                                    new LoadReviewsTask().execute(new Void[0]);
                                }
                            });

                        }
                    }

                    @Override
                    public void onSyncStarted() {
                        if (NavigationDrawerActivity.currentActivity != null) {
                            isSyncing = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgress != null) {
                                        binding.syncProgress.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSyncFailed() {
                        if (NavigationDrawerActivity.currentActivity != null) {
                            isSyncing = false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (binding.syncProgress != null) {
                                        binding.syncProgress.setVisibility(View.GONE);
                                    }
                                    isSyncing = false;

                                    new LoadReviewsTask().execute(new Void[0]);
                                }
                            });

                        }
                    }
                }, SyncSettings.getSyncOption());
                // After a successful start, returning here leaves the spinner to the callbacks.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                isSyncing = false;
            }
        }
        // Reached when the sync is skipped or fails to start, so the spinner is hidden here.
        binding.syncProgress.setVisibility(View.GONE);
    }

    /**
     * Opens the edit screen for a row, passing its term id, table name, detail view type and name.
     * onSwiped has already stored this position in selectedPosition, which onActivityResult reads.
     */
    public void openFeedbackEdit(int position) {
        try {
            Intent intent = new Intent(UserActivity.this, UserActivityFeedbackEdit.class);
            intent.putExtra("term_id", ((Review) reviews.get(position)).getTermId());
            intent.putExtra("table_name", ((Review) reviews.get(position)).getTableName());
            intent.putExtra("detail_view_type", ((Review) reviews.get(position)).getDetailViewType());
            intent.putExtra("intent_entity_name", ((Review) reviews.get(position)).getTermName());
            startActivityForResult(intent, 720);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the first tap opens a screen; later taps are ignored until isNavigating is cleared.
     */
    public void onReviewClicked(int position) {
        if (!isNavigating) {
            isNavigating = true;
            openReviewDetail(reviews, position);
        }
    }

    // Removes the review from the user's and the entity's Firestore collections
    public void saveReviewToFirestore(Review review) {
        // Does nothing when userId is null. The collection name comes from the detail view type of
        // reviews.get(selectedPosition), not from the review passed in. Under SECONDARY_FLAG the
        // collection is always "places".
        if (userId != null) {
            String collectionName = "";

            if (!BundleConfig.SECONDARY_FLAG.booleanValue()) {
                String entityType = ((Review) reviews.get(selectedPosition)).getDetailViewType();
                switch (entityType) {
                    case "map_view":
                        collectionName = "places";
                        break;

                    case "food_view":
                        collectionName = "food";
                        break;

                    case "list_view":
                        // For list_view the table name picks the collection, and Celebrity_Cells
                        // maps to "people". Any other table leaves the name empty.
                        if (review.getTableName().equalsIgnoreCase("movie")) {
                            collectionName = "movie";
                        } else if (review.getTableName().equalsIgnoreCase("flora")) {
                            collectionName = "flora";
                        } else if (review.getTableName().equalsIgnoreCase("animal")) {
                            collectionName = "animal";
                        } else if (review.getTableName().equalsIgnoreCase("Celebrity_Cells")) {
                            collectionName = "people";
                        }
                        break;
                    case "language_view":
                        collectionName = "language";
                        break;

                    case "route_view":
                        collectionName = "route";
                        break;

                    default:
                        collectionName = "";
                        break;
                }
            } else {
                collectionName = "places";
            }


            // Lazily initialize Firestore
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            String entity = review.getTableName();
            // The document id is the lower-cased table name, an underscore and the term id; for
            // example, table "Movie" and term 42 give "movie_42".
            String docId = entity.toLowerCase() + "_" + review.getTermId();

            // Path:
            // user_contribution/<collection>/user_collection/<userId>/review_collection/<docId>.
            firestore.collection("user_contribution")
                    .document(collectionName)
                    .collection("user_collection")
                    .document(userId)
                    .collection("review_collection")
                    .document(docId)
                    .delete()
                    .addOnSuccessListener(this, UserActivity::onUserReviewSaved)
                    .addOnFailureListener(this, UserActivity::onUserReviewSaveFailed);

            // Mirror path:
            // user_contribution/<collection>/entity_collection/<docId>/user_list/<userId>. The two
            // deletes run independently, and neither outcome is acted on.
            firestore.collection("user_contribution").document(collectionName).collection("entity_collection").document(docId).collection("user_list").document(userId).delete().addOnSuccessListener(this, UserActivity::onEntityReviewSaved).addOnFailureListener(this, UserActivity::onEntityReviewSaveFailed);

        }
    }

    // Swiping right opens the review for editing, swiping left asks to delete it
    public void attachSwipeHandler() {
        // No drag directions are given and onMove returns false, so rows can only be swiped left
        // or right, never reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped position is stored in selectedPosition before the dialog or edit
                // screen opens, because the delete and result paths read it later.
                int position = 0;
                try {
                    position = viewHolder.getAdapterPosition();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    selectedPosition = position;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    // A left swipe asks to delete; any other direction, which here can only be a
                    // right swipe, opens the edit screen.
                    if (direction == ItemTouchHelper.LEFT) {
                        showDeleteDialog(position);
                    } else {
                        openFeedbackEdit(position);
                    }

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Draws a colored strip and an icon behind the row as it slides. The icon is a
                // square one third of the row height, inset one third from the edge. For example,
                // a 90 px row gets a 30 px icon spanning 30 to 60 px in from the edge and
                // vertically.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#A3CFA4"));
                        // The strip starts at the row's left edge and ends at the x value dX, so
                        // it grows as the swipe goes further right.
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = drawableToBitmap(currentActivity, R.drawable.ic_edit3);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    } else if (dX < 0) {
                        paint.setColor(Color.parseColor("#ECABAB"));
                        // dX is negative on a left swipe, so the strip runs from right + dX to the
                        // right edge.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);

                        Bitmap icon = drawableToBitmap(currentActivity, R.drawable.ic_delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }
                }
                // The superclass translates the row by dX, which uncovers the strip drawn
                // underneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 720) {
            isNavigating = false;
            if (resultCode == Activity.RESULT_OK) {
                boolean reviewEdited = data.getBooleanExtra("review_edited", false);
                System.out.println("Boolean Check : " + reviewEdited);
                if (reviewEdited) {
                    try {
                        // An empty result means the edit screen removed the review, so it is
                        // dropped locally without a reload.
                        ArrayList tempReviewLst = new GuideDatabase(true).getUserFeedback(userId, ((Review) reviews.get(selectedPosition)).getTermId());
                        if (tempReviewLst.size() > 0) {
                            new LoadReviewsTask().execute(new Void[0]);
                        } else {
                            reviews.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                            if (reviews != null && reviews.size() == 0) {
                                showEmptyState();
                            }
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

            }
            try {
                adapter.notifyItemChanged(selectedPosition);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        } else {
            new LoadReviewsTask().execute(new Void[0]);
        }
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: the fields come first, the layout second because the list setup needs
        // binding, and the list setup starts the sync and the load.
        super.onCreate(bundle);
        initFields();
        bindLayout();
        initRecyclerView();
        initViews();
    }

    @Override
    protected void onResume() {
        // Clears isNavigating so taps work again after returning from a screen started without a
        // result, such as PremiumActivity.
        super.onResume();
        isNavigating = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
