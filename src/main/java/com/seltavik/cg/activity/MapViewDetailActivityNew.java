package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.macedonia.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import adapters.EntityCardAdapter2;
import adapters.MarkerInfoAdapter;
import adapters.QuizListAdapter2;
import adapters.TermDetailMapAdapter;

import app.binding.ActivityMapDetailViewBinding;
import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import app.util.MapSlideAnimation;

import model.CategoryItem;
import model.CategoryItem2;
import model.UserProfile;

import callback.InterstitialCallback;

import geo.GeoUtils;

import popup.CheckListPopup;
import popup.FilterItem;

import com.firebase.ui.auth.AuthUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * getMapAsync(this) in setupViews makes this activity the map callback, so onMapReady can arrive
 * after the first loadPlaceDetails; that is why loadPlaceDetails redraws markers only once
 * googleMap is set, and onMapReady does the first draw otherwise.
 */
public class MapViewDetailActivityNew extends NavigationDrawerActivity implements OnMapReadyCallback {

    private ActivityMapDetailViewBinding binding;
    private LatLng termLatLng;
    /**
     * Set when the user unfavourites the place and cleared when they favourite it again; it is
     * returned as the "edubank_removed" extra when the screen closes, so the caller can react to
     * the removal.
     */
    private boolean edubankRemoved = false;
    /**
     * True only while the custom login dialog from showLoginDialog is on screen; onResume checks
     * it so the feedback screen is not opened underneath an open dialog.
     */
    private boolean loginDialogShown = false;
    private String locationText;
    private MarkerInfoAdapter infoWindowAdapter;
    /**
     * Filter popup built once by setupMarkerAdapter; its row positions line up with categoryItems,
     * which onMarkerItemClick indexes with the tapped position.
     */
    private CheckListPopup markerSelector;
    /**
     * Asset folder for marker images, picked in initData from the stored screen width; drawMarkers
     * prefixes every icon path with it.
     */
    private String markerFolder;
    /**
     * Rows for the place on show. Every method reads element 0 as the current place, so the list
     * must hold at least one row once loadPlaceDetails has run.
     */
    private ArrayList placeDetails;
    /**
     * Pixel heights for the collapse and expand animations: screenHeight is the usable height and
     * mapHeight the collapsed map height, so screenHeight - mapHeight is the expanded map height.
     */
    private int screenHeight, mapHeight;
    private EntityCardAdapter2.OnItemClickListener itemClickListener;
    /**
     * Categories whose markers are drawn. It starts with every home category, is edited by the
     * filter popup, and is passed to the nearby queries and to NearByActivity; an empty list means
     * only the current place is drawn.
     */
    private ArrayList selectedCategories;
    /**
     * The launching intent's extras, kept and written to later (country name, the feedback flag),
     * so TermDetailMapAdapter, which receives this bundle, sees the updated values.
     */
    private Bundle intentExtras;
    private String tableName;
    /**
     * Categories whose marker icon loaded in setupMarkerAdapter, kept in popup row order.
     */
    private ArrayList categoryItems;
    private TermDetailMapAdapter categoryAdapter;
    private List categoryList2;
    private String termName;
    private String shareText;
    private String entityCategory;
    /**
     * Second path segment of every Firestore favourite document written or deleted here.
     */
    private String collectionName = "places";
    /**
     * Set when a favourite tap opens the login dialog; onResume and the anonymous sign-in callback
     * then only clear it instead of opening the feedback screen, which keeps that flow apart from
     * the review-button login.
     */
    private boolean pendingLogin = false;
    /**
     * Id of the place on show; replaced when another place is picked on the map.
     */
    private int termId;
    private GoogleMap googleMap;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Places listed in the "Select Location" dialog; a chosen row index is looked up in this list.
     */
    private ArrayList dialogPlaces;
    /**
     * Back presses counted toward an interstitial ad; loaded from "detailInterstitial" in
     * maybeShowInterstitial and written back on each plain exit from onBackPressed.
     */
    private int interstitialCount;
    private FirebaseFirestore firestore;
    private ArrayList placeList2;
    private ArrayList categories;
    private boolean isPremium = false;
    /**
     * Places currently drawn as markers, rebuilt by drawMarkers; marker taps and info-window taps
     * are resolved by searching this list.
     */
    private ArrayList nearbyPlaces;
    /**
     * Comes from the feedback screen's result and is passed both back to that screen and to this
     * screen's caller.
     */
    private boolean reviewEdited;
    private boolean isNavigating = false;
    private String imageName;

    /**
     * Two request codes arrive here: 720 from openUserFeedback and 990 from the sign-in screen
     * started by startAuthUi. Android delivers this before onResume, so flags changed here are
     * already in place when onResume checks them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 720) {
            if (resultCode == RESULT_OK) {
                // The result intent is read only on RESULT_OK; a cancelled feedback screen leaves
                // reviewEdited as it was.
                reviewEdited = data.getBooleanExtra("review_edited", false);
            }
            // Runs for any result code. The contribution flag is cleared only when the network
            // check passes, so it survives an offline return.
            if (AppUtils.checkNetworkAndToast(this, false, null) && this.prefs.getBoolean("is_contribution_happened", false)) {
                this.prefsEditor.putBoolean("is_contribution_happened", false).apply();
            }
        } else if (requestCode == 990) {
            if (resultCode == RESULT_OK) {
                // A successful sign-in started from the review button is handed to
                // onEduReviewLogin.
                onEduReviewLogin(true, true);
            } else {
                // Clearing loginInProgress on a cancelled sign-in stops onResume, which runs next,
                // from opening the feedback screen.
                loginInProgress = false;
            }
        }
    }

    /**
     * Counts the press and closes at once with the review and favourite results while the count is
     * below 5 or the device is offline; from the fifth counted press with a connection,
     * showInterstitialOrBack decides. For example, when initData read a stored count of 3, the
     * press makes it 4, stores it and closes; a stored 4 becomes 5 and takes the ad path. The
     * count is written back only on the plain exit.
     */
    @Override
    public void onBackPressed() {
        this.interstitialCount++;
        System.out.println("SubCat Interstitial : count : " + this.interstitialCount);
        if (this.interstitialCount < 5 || !AppUtils.isNetworkConnected(this)) {
            this.prefsEditor.putInt("detailInterstitial", this.interstitialCount).apply();
            System.out.println("SubCat Interstitial : count : else : " + this.interstitialCount);
            final Intent data = new Intent();
            data.putExtra("review_edited", reviewEdited);
            data.putExtra("edubank_removed", edubankRemoved);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        System.out.println("SubCat Interstitial : count : if : " + this.interstitialCount + " : show");
        showInterstitialOrBack();
    }

    /**
     * Recomputes the split with the map at 1/3.5 of the full display height, without the 10
     * percent reduction setupViews applies; a 2000 px display gives a 571 px map and 1429 px of
     * details. When the map is expanded (detailsLayout enabled) the map takes the larger share.
     * The place is then reloaded, which rebuilds the list and markers.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Point point = new Point();
        this.screenHeight = 0;
        getWindowManager().getDefaultDisplay().getSize(point);
        this.screenHeight = point.y;
        this.mapHeight = (int) (((double) point.y) / 3.5d);
        this.binding.mapLayout.getLayoutParams().height = this.mapHeight;
        this.binding.detailsLayout.getLayoutParams().height = this.screenHeight - this.mapHeight;
        if (this.binding.detailsLayout.isEnabled()) {
            this.binding.mapLayout.getLayoutParams().height = this.screenHeight - this.mapHeight;
        }
        System.out.println("MapViewDetailActivity : onConfigurationChanged : loadData");
        // The reload uses the table name from the launch extras rather than the table of a place
        // picked on the map later.
        loadPlaceDetails(this.termId, this.intentExtras.getString("table_name"));
    }

    /**
     * Order matters: initData touches no views, setupToolbar sets the content view and creates
     * binding, and setupViews and setupListeners both use binding.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initData();
        setupToolbar();
        setupViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws markers and attaches map listeners through setupMapListeners; any exception there is
     * printed and the remaining setup still runs. Scroll gestures start off because the map starts
     * collapsed, and expandMap turns them on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap2) {
        this.googleMap = googleMap2;
        try {
            setupMapListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.googleMap.getUiSettings().setScrollGesturesEnabled(false);
        // Padding of 230 px at the top shifts the map's controls and camera centre downward.
        this.googleMap.setPadding(10, 230, 0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Three cases: after a favourite-triggered login (pendingLogin) the flag is only cleared;
     * after a review-button login, with no login dialog open, the feedback screen opens; otherwise
     * nothing happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.pendingLogin) {
            if (loginInProgress && !loginDialogShown) {
                loginInProgress = false;
                openUserFeedback();
            }
        } else {
            this.pendingLogin = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Preloads an ad for non-premium online users once the stored back-press count reaches 4, one
     * press before onBackPressed can hand over to showInterstitialOrBack. Offline or premium users
     * keep interstitialCount at its default of 0.
     */
    private void maybeShowInterstitial() {
        if (AppUtils.isNetworkConnected(this) && !this.isPremium) {
            int i = this.prefs.getInt("detailInterstitial", 0);
            this.interstitialCount = i;
            if (i >= 4 && !this.isPremium) {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Runs before setContentView, so it only reads intent extras, preferences and the database.
     * Portrait orientation is requested (value 1). A database failure is printed and leaves the
     * matching field at its earlier value.
     */
    private void initData() {
        this.drawerToggleEnabled = false;
        this.flyerEnabled = false;
        setRequestedOrientation(1);
        this.intentExtras = getIntent().getExtras();
        this.tableName = this.intentExtras.getString("table_name");
        this.termId = this.intentExtras.getInt("term_id");
        // Preference file "myPref" is opened in private mode (0); the same prefs and editor serve
        // the ad counter, the review prompt and the login-dialog flags.
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", 0);
        this.prefs = sharedPreferences;
        this.prefsEditor = sharedPreferences.edit();
        this.isPremium = this.prefs.getBoolean("is_premium_ad", false);
        maybeShowInterstitial();
        try {
            System.out.println("MapViewDetailActivity : onCreate : entityDetail");
            // SECONDARY_FLAG switches between a places source looked up by id alone and per-table
            // lookups by id and table name; the same switch recurs in loadPlaceDetails, the
            // favourite methods and the feedback intent.
            if (BundleConfig.SECONDARY_FLAG) {
                this.placeDetails = GuideDatabase.getInstance().getPlaceDetails(this.termId);
            } else {
                this.placeDetails = GuideDatabase.getInstance().loadItemsForTable(this.termId, this.tableName);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
        try {
            this.entityCategory = GuideDatabase.getInstance().getCategoryById(this.termId);
        } catch (SQLiteCantOpenDatabaseException e2) {
            e2.printStackTrace();
        }
        try {
            this.categories = GuideDatabase.getInstance().getPlaceHomeCategories();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.currentUser = this.firebaseAuth.getCurrentUser();
        this.placeList2 = new ArrayList();
        this.categoryList2 = new ArrayList();
        this.selectedCategories = new ArrayList();
        this.categoryItems = new ArrayList();
        // Every home category starts selected, matching the ticks setupMarkerAdapter draws on
        // every popup row.
        for (int i = 0; i < this.categories.size(); i++) {
            this.selectedCategories.add((CategoryItem) this.categories.get(i));
        }
        this.markerFolder = "markers";
        // Widths 360 to 399 use markers360, 400 to 599 use markers410, and anything else,
        // including an unset width of 0 and widths of 600 or more, keeps markers. A stored width
        // of 411 picks markers410.
        if (this.prefs.getInt("screenWidth", 0) >= 360 && this.prefs.getInt("screenWidth", 0) < 400) {
            this.markerFolder = "markers360";
        } else if (this.prefs.getInt("screenWidth", 0) >= 400 && this.prefs.getInt("screenWidth", 0) < 600) {
            this.markerFolder = "markers410";
        }
    }

    /**
     * Creates the data-binding root for activity_map_detail_view; every later binding access
     * depends on this having run.
     */
    private void setupToolbar() {
        this.binding = (ActivityMapDetailViewBinding) DataBindingUtil.setContentView(this, R.layout.activity_map_detail_view);
        setupToolbar(true, this.binding.toolbar);
        // The navigation icon behaves like the back button, so it goes through the same
        // interstitial counting.
        this.binding.toolbar.setNavigationOnClickListener(view -> {
            onToolbarNavClick(view);
        });
    }

    private void onToolbarNavClick(View view) {
        onBackPressed();
    }

    /**
     * The map is requested before the place loads, and the first load usually finds googleMap
     * still null, leaving the first marker draw to onMapReady.
     */
    private void setupViews() {
        setupBannerAd();
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // The directions button is changed only when is_direction_api_available is true; otherwise
        // it keeps its layout visibility. Under SECONDARY_FLAG, for one specific app name, places
        // whose category is DAY or FESTIVAL hide it; without the flag, one specific table name
        // hides it. A null entityCategory or missing resource is caught and leaves the visibility
        // as it was.
        try {
            if (getResources().getBoolean(R.bool.is_direction_api_available)) {
                if (BundleConfig.SECONDARY_FLAG) {
                    if (getResources().getString(R.string.app_name).equalsIgnoreCase("Carnivals Connoisseurs")) {
                        if (this.entityCategory.equalsIgnoreCase("DAY") || this.entityCategory.equalsIgnoreCase("FESTIVAL")) {
                            this.binding.directionsButton.setVisibility(View.GONE);
                        } else {
                            this.binding.directionsButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.binding.directionsButton.setVisibility(View.VISIBLE);
                    }
                } else if (this.tableName.toLowerCase().equalsIgnoreCase("Carnival_Connoisseurs")) {
                    this.binding.directionsButton.setVisibility(View.GONE);
                } else {
                    this.binding.directionsButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        this.binding.filterButton.setVisibility(View.GONE);
        this.binding.overlayLayout.setVisibility(View.GONE);
        this.binding.titleText.setMovementMethod(new ScrollingMovementMethod());
        // Collapsed map height is 90 percent of the display height divided by 3.1: for a 2000 px
        // display, screenHeight becomes 1800 and mapHeight 580 (1800 / 3.1 = 580.6, truncated).
        // Details take the full parent height (-1 is MATCH_PARENT) and start disabled, which marks
        // the map as collapsed.
        Point point = new Point();
        this.screenHeight = 0;
        getWindowManager().getDefaultDisplay().getSize(point);
        this.screenHeight = point.y;
        this.screenHeight -= this.screenHeight / 10;
        this.mapHeight = (int) (((double) this.screenHeight) / 3.1d);
        this.binding.mapLayout.getLayoutParams().height = this.mapHeight;
        this.binding.detailsLayout.getLayoutParams().height = -1;
        this.binding.detailsLayout.setEnabled(false);
        updateTitle();
        loadPlaceDetails(this.termId, this.tableName);
        setupMarkerAdapter();
        updateContributeCount();
    }

    /**
     * Picks the toolbar title from the launch extras in priority order. Under SECONDARY_FLAG the
     * text starts as "From Feedback" and is replaced for search launches, notification-style
     * launches (the database default title, else "Details"), clickability launches ("catName or
     * selected_subcat - intent_click_data") and plain launches ("catName - selected_subcat"); all
     * of these end title-cased.
     */
    private void updateTitle() {
        String fallbackTitle = "Details";
        String title = "From Feedback";
        if (BundleConfig.SECONDARY_FLAG) {
            if (this.intentExtras.getBoolean("intent_from_search")) {
                title = "From Search";
            } else if (!this.intentExtras.getBoolean("intentFromUserFeedback")) {
                if (this.intentExtras.getBoolean("intentFromGcm") || this.intentExtras.getBoolean("intent_from_termofday") || this.intentExtras.getBoolean("intentFromNearby")) {
                    GuideDatabase guideDatabase = new GuideDatabase();
                    String defaultTitle = guideDatabase.getDefaultTitle();
                    title = (defaultTitle != null && defaultTitle.length() > 0) ? defaultTitle : fallbackTitle;
                } else if (this.intentExtras.getBoolean("intent_from_clickability", false)) {
                    StringBuilder sb = new StringBuilder();
                    if (this.intentExtras.getBoolean("fromCities", false)) {
                        sb.append(this.intentExtras.getString("catName"));
                    } else {
                        sb.append(this.intentExtras.getString("selected_subcat"));
                    }
                    sb.append(" - ");
                    sb.append(this.intentExtras.getString("intent_click_data"));
                    title = sb.toString();
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(this.intentExtras.getString("catName"));
                    sb2.append(" - ");
                    sb2.append(this.intentExtras.getString("selected_subcat"));
                    title = sb2.toString();
                }
            }
        } else if (this.intentExtras.getBoolean("intentFromGcm") || this.intentExtras.getBoolean("intent_from_termofday") || this.intentExtras.getBoolean("intentFromNearby")) {
            // Without SECONDARY_FLAG, notification-style launches use the catName extra, falling
            // back to the category display name for the table; an empty result shows a plain
            // "Details" without title-casing, and the feedback case likewise returns early with a
            // fixed title. Other launches prefer selected_subcat, then catName, then the table
            // name.
            String string = this.intentExtras.getString("catName", null);
            if (string == null) {
                string = GuideDatabase.getInstance().getCategoryDisplayName(this.intentExtras.getString("table_name"));
            }
            if (string == null || string.length() <= 0) {
                this.setToolbarTitle("Details");
                return;
            }
            System.out.println("Notification : Category : " + string);
            title = string;
        } else if (this.intentExtras.getBoolean("intentFromUserFeedback")) {
            this.setToolbarTitle("From Feedback");
            return;
        } else if (this.intentExtras.getString("selected_subcat") != null && this.intentExtras.getString("selected_subcat").length() > 0) {
            title = this.intentExtras.getString("selected_subcat");
        } else if (this.intentExtras.getString("catName") != null && this.intentExtras.getString("catName").length() > 0) {
            title = this.intentExtras.getString("catName");
        } else {
            title = this.tableName;
        }
        this.setToolbarTitle(AppUtils.toTitleCase(title));
    }

    /**
     * Counts opens of this screen to time an in-app review prompt: the first at the 5th count,
     * later ones at every 15th. A stored 4 becomes 5, the prompt shows, the first-time flag is set
     * and 0 is stored; afterwards a stored 14 becomes 15, prompts and resets to 0.
     */
    private void updateContributeCount() {
        int i = this.prefs.getInt("appirater_contribute_count", 0) + 1;
        System.out.println("contribute count : Map Detail Page : " + i);
        if (!this.prefs.getBoolean("appirater_detail_page_shown_first_time", false)) {
            if (i == 5) {
                AppUtils.requestInAppReview(this);
                this.prefsEditor.putBoolean("appirater_detail_page_shown_first_time", true).apply();
                i = 0;
            }
        } else if (i == 15) {
            AppUtils.requestInAppReview(this);
            i = 0;
        }
        this.prefsEditor.putInt("appirater_contribute_count", i).apply();
    }

    /**
     * Replaces placeDetails, stores the country name into the shared extras, then refreshes the
     * favourite icon, name, image, position, header image, title text and details list, and
     * finally redraws markers if the map exists. Callers set termId before calling when switching
     * places.
     */
    private void loadPlaceDetails(int placeId, String tableName) {
        ArrayList arrayList;
        if (BundleConfig.SECONDARY_FLAG) {
            arrayList = GuideDatabase.getInstance().getPlaceDetails(placeId);
        } else {
            arrayList = GuideDatabase.getInstance().loadItemsForTable(placeId, tableName);
        }
        this.placeDetails = arrayList;
        // Stored before setupCategoryList runs further down, because the details adapter receives
        // this same bundle.
        String countryName = GuideDatabase.getInstance().getCountryName(placeId, tableName);
        this.intentExtras.putString("intentCountryName", countryName);
        long currentTimeMillis = System.currentTimeMillis();
        // addedDate is read as epoch milliseconds; a null or unparsable value counts as not
        // recently added.
        String addedDate = new GuideDatabase(true).getAddedDate(tableName);
        System.out.println("Current time video: " + currentTimeMillis + ":" + addedDate);
        // Added within the last hour
        boolean recentlyAdded = false;
        if (addedDate != null) {
            try {
                // Example: added at 1,000,000 ms and now 4,000,000 ms gives 4,000,000 <=
                // 4,600,000, so the place counts as recent.
                recentlyAdded = currentTimeMillis <= Long.parseLong(addedDate) + 3600000L;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Any one condition clears intentFromUserFeedback in the extras: recently added, a free
        // row, either premium preference, or launched from favourites or from user feedback. An
        // empty result list throws IndexOutOfBoundsException here, which is printed.
        try {
            if (recentlyAdded || ((CategoryItem2) this.placeDetails.get(0)).isFree()
                    || this.prefs.getBoolean("is_premium_all", false)
                    || this.prefs.getBoolean("is_premium_place", false)
                    || this.intentExtras.getBoolean("fromfavorites", false)
                    || this.intentExtras.getBoolean("intentFromUserFeedback", false)) {
                this.intentExtras.putBoolean("intentFromUserFeedback", false);
            }
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }
        updateFavouriteIcon(placeId, tableName);
        // termName, imageName and termLatLng feed the feedback intent, the marker dialog and the
        // nearby screen.
        this.termName = ((CategoryItem2) this.placeDetails.get(0)).getName();
        this.imageName = ((CategoryItem2) this.placeDetails.get(0)).getImageName();
        this.termLatLng = ((CategoryItem2) this.placeDetails.get(0)).getLatLng();
        loadHeaderImage();
        this.binding.titleText.setText(AppUtils.toTitleCase(this.termName));
        setupCategoryList(tableName);
        // Before onMapReady googleMap is null, and onMapReady does the first draw instead.
        if (this.googleMap != null) {
            setupMapListeners();
        }
    }

    /**
     * Turns on buildings and turns off the indoor and traffic layers, clears every marker, then
     * attaches click listeners; each setter replaces the previous listener, so repeated calls
     * after reloads do not stack them.
     */
    private void setupMapListeners() {
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.clear();
        // A Handler created with no looper uses this thread's looper, so the redraw runs 10 ms
        // later as a separate message, after this method and its caller have returned.
        new Handler().postDelayed(this::refreshMarkers, 10L);
        this.googleMap.setOnMapClickListener(latLng -> {
            onMapClick(latLng);
        });
        this.googleMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));
        this.googleMap.setOnInfoWindowClickListener(marker -> {
            onInfoWindowClick(marker);
        });
    }

    private void refreshMarkers() {
        drawMarkers(true);
    }

    /**
     * A tap anywhere on the map expands it only while mapLayout is enabled, the collapsed state
     * set by shrinkMap; once expanded the tap does nothing.
     */
    private void onMapClick(LatLng latLng) {
        if (this.binding.mapLayout.isEnabled()) {
            expandMap();
        }
    }

    /**
     * On a collapsed map any marker tap just expands the map. When expanded, the marker is matched
     * to nearbyPlaces by exact latitude and longitude. Returning true in every case stops the
     * map's default camera move and info window.
     */
    private boolean onMarkerClick(Marker marker) {
        if (!this.binding.detailsLayout.isEnabled()) {
            expandMap();
            return true;
        }
        // Every entry at the tapped position is handled; a count above 1 means several places
        // share that spot and a list dialog opens, while a single place shows its info window
        // through MarkerInfoAdapter.
        for (int i = 0; i < this.nearbyPlaces.size(); i++) {
            if (marker.getPosition().latitude == ((CategoryItem2) this.nearbyPlaces.get(i)).getLatitude() && marker.getPosition().longitude == ((CategoryItem2) this.nearbyPlaces.get(i)).getLongitude().doubleValue()) {
                if (((CategoryItem2) this.nearbyPlaces.get(i)).getCount() > 1) {
                    this.itemClickListener = (view, i2) -> {
                        onNearbyLocationClick(view, i2);
                    };
                    ArrayList findNearbyPlaces;
                    // With no category selected, the cluster lookup is limited to the current
                    // place's table; otherwise to the selected categories.
                    if (this.selectedCategories.size() == 0) {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(new CategoryItem("", ((CategoryItem2) this.placeDetails.get(0)).getTableName()));
                        findNearbyPlaces = GuideDatabase.getInstance().findNearbyPlaces((CategoryItem2) this.nearbyPlaces.get(i), arrayList);
                    } else {
                        findNearbyPlaces = GuideDatabase.getInstance().findNearbyPlaces((CategoryItem2) this.nearbyPlaces.get(i), this.selectedCategories);
                    }
                    this.dialogPlaces = findNearbyPlaces;
                    // Title view is centred (gravity 17), white (-1) at 20 sp on the title_bg
                    // colour. Choosing a row passes its index in dialogPlaces to onLocationChosen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    TextView textView = new TextView(this);
                    textView.setText("Select Location");
                    textView.setPadding(10, 10, 10, 10);
                    textView.setGravity(17);
                    textView.setBackgroundColor(getResources().getColor(R.color.title_bg));
                    textView.setTextColor(-1);
                    textView.setTextSize(20.0f);
                    builder.setCancelable(true).setCustomTitle(textView).setAdapter(new QuizListAdapter2(this, this.dialogPlaces, this.termName, this.markerFolder), (dialogInterface, i3) -> {
                        onLocationChosen(dialogInterface, i3);
                    }).show();
                } else {
                    // A new MarkerInfoAdapter is installed on each single-place tap before the
                    // window is shown.
                    this.infoWindowAdapter = new MarkerInfoAdapter(this);
                    this.googleMap.setInfoWindowAdapter(this.infoWindowAdapter);
                    marker.showInfoWindow();
                }
            }
        }
        return true;
    }

    /**
     * Switches the screen to the chosen place: updates termId, sets the toolbar title and reloads
     * through loadPlaceDetails using that place's own table. Without SECONDARY_FLAG the title is
     * the title-cased category; with it, "country - category" when launched from cities and
     * "category - country" otherwise.
     */
    private void onLocationChosen(DialogInterface dialogInterface, int i) {
        this.locationText = "";
        this.locationText = GuideDatabase.getInstance().getCategoryFromTable(((CategoryItem2) this.dialogPlaces.get(i)).getId(), ((CategoryItem2) this.dialogPlaces.get(i)).getTableName());
        this.termId = ((CategoryItem2) this.dialogPlaces.get(i)).getId();
        if (!BundleConfig.SECONDARY_FLAG) {
            setToolbarTitle(AppUtils.toTitleCase(this.locationText));
        } else if (this.intentExtras.getBoolean("fromCities", false)) {
            StringBuilder sb = new StringBuilder();
            sb.append(GuideDatabase.getInstance().getCountryName(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            sb.append(" - ");
            sb.append(GuideDatabase.getInstance().getCategoryFromTable(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            setToolbarTitle(sb.toString());
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(GuideDatabase.getInstance().getCategoryFromTable(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            sb2.append(" - ");
            sb2.append(GuideDatabase.getInstance().getCountryName(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            setToolbarTitle(sb2.toString());
        }
        loadPlaceDetails(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName());
    }

    /**
     * Same steps as onLocationChosen, with a view-based signature matching
     * EntityCardAdapter2.OnItemClickListener; it also indexes dialogPlaces, so that list must
     * already hold the rows it was built from.
     */
    private void onNearbyLocationClick(View view, int i) {
        this.locationText = "";
        this.locationText = GuideDatabase.getInstance().getCategoryFromTable(((CategoryItem2) this.dialogPlaces.get(i)).getId(), ((CategoryItem2) this.dialogPlaces.get(i)).getTableName());
        this.termId = ((CategoryItem2) this.dialogPlaces.get(i)).getId();
        if (!BundleConfig.SECONDARY_FLAG) {
            setToolbarTitle(AppUtils.toTitleCase(this.locationText));
        } else if (this.intentExtras.getBoolean("fromCities", false)) {
            StringBuilder sb = new StringBuilder();
            sb.append(GuideDatabase.getInstance().getCountryName(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            sb.append(" - ");
            sb.append(GuideDatabase.getInstance().getCategoryFromTable(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            setToolbarTitle(sb.toString());
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(GuideDatabase.getInstance().getCategoryFromTable(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            sb2.append(" - ");
            sb2.append(GuideDatabase.getInstance().getCountryName(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName()));
            setToolbarTitle(sb2.toString());
        }
        loadPlaceDetails(this.termId, ((CategoryItem2) this.dialogPlaces.get(i)).getTableName());
    }

    /**
     * Opens the place behind a tapped info window: the first nearbyPlaces entry whose
     * GeoUtils.distanceBetween to the marker is below 1.0 becomes the current place and is
     * reloaded, and the loop stops there. If none is that close nothing changes. Under
     * SECONDARY_FLAG from cities, the title is rewritten only for clickability launches, so other
     * launches keep the old title.
     */
    private void onInfoWindowClick(Marker marker) {
        int i = 0;
        while (i < this.nearbyPlaces.size()) {
            if (GeoUtils.distanceBetween(marker.getPosition(), ((CategoryItem2) this.nearbyPlaces.get(i)).getLatLng()) < 1.0) {
                this.locationText = "";
                this.locationText = GuideDatabase.getInstance().getCategoryFromTable(((CategoryItem2) this.nearbyPlaces.get(i)).getId(), ((CategoryItem2) this.nearbyPlaces.get(i)).getTableName());
                this.termId = ((CategoryItem2) this.nearbyPlaces.get(i)).getId();
                if (!BundleConfig.SECONDARY_FLAG) {
                    setToolbarTitle(AppUtils.toTitleCase(this.locationText));
                } else if (this.intentExtras.getBoolean("fromCities", false)) {
                    if (this.intentExtras.getBoolean("intent_from_clickability", false)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(GuideDatabase.getInstance().getCountryName(((CategoryItem2) this.nearbyPlaces.get(i)).getId(), ((CategoryItem2) this.nearbyPlaces.get(i)).getTableName()));
                        sb.append(" - ");
                        sb.append(GuideDatabase.getInstance().getCategoryFromTable(((CategoryItem2) this.nearbyPlaces.get(i)).getId(), ((CategoryItem2) this.nearbyPlaces.get(i)).getTableName()));
                        setToolbarTitle(sb.toString());
                    }
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(GuideDatabase.getInstance().getCategoryFromTable(((CategoryItem2) this.nearbyPlaces.get(i)).getId(), ((CategoryItem2) this.nearbyPlaces.get(i)).getTableName()));
                    sb2.append(" - ");
                    sb2.append(GuideDatabase.getInstance().getCountryName(((CategoryItem2) this.nearbyPlaces.get(i)).getId(), ((CategoryItem2) this.nearbyPlaces.get(i)).getTableName()));
                    setToolbarTitle(sb2.toString());
                }
                loadPlaceDetails(this.termId, ((CategoryItem2) this.nearbyPlaces.get(i)).getTableName());
                return;
            }
            i++;
        }
    }

    /**
     * Draws the current place and, when categories are selected, places of those tables inside a
     * box reaching 10 km north, south, east and west of it, with edges from destinationPoint.
     * Markers are added to whatever is already on the map, so both callers clear the map first.
     */
    private void drawMarkers(boolean moveCamera) {
        CategoryItem2 entityDetail = (CategoryItem2) this.placeDetails.get(0);
        LatLng latLng = new LatLng(entityDetail.getLatitude(), entityDetail.getLongitude());
        LatLng eastPoint = destinationPoint(latLng, 10.0d, 90.0d);
        LatLng southPoint = destinationPoint(latLng, 10.0d, 180.0d);
        LatLng westPoint = destinationPoint(latLng, 10.0d, 270.0d);
        LatLng northPoint = destinationPoint(latLng, 10.0d, 0.0d);
        if (this.selectedCategories.size() == 0) {
            this.nearbyPlaces = new ArrayList();
            this.nearbyPlaces.add((CategoryItem2) this.placeDetails.get(0));
        } else {
            boolean placeTableSelected = false;
            this.nearbyPlaces = GuideDatabase.getInstance().getNearbyPlaces(this.selectedCategories, (float) northPoint.latitude, (float) southPoint.latitude, (float) eastPoint.longitude, (float) westPoint.longitude);
            // When the current place's table is not among the selected ones, the current place is
            // appended, so it is drawn even while its category is filtered out.
            for (int i = 0; i < this.selectedCategories.size(); i++) {
                if (((CategoryItem) this.selectedCategories.get(i)).getTableName().equalsIgnoreCase(((CategoryItem2) this.placeDetails.get(0)).getTableName())) {
                    placeTableSelected = true;
                }
            }
            if (!placeTableSelected) {
                this.nearbyPlaces.add((CategoryItem2) this.placeDetails.get(0));
            }
        }
        // Each place gets one of three asset icons. A place at exactly the current place's
        // coordinates (Double.compare equal) gets currentMarker.png, or currentMultipleMarker1.png
        // when its count is above 1; any other place gets currentMultipleMarker1.png for counts
        // above 1, or "<markerFolder>/<table>Marker.png", such as markers410/museumMarker.png.
        // Only single places get a title for their info window.
        for (int i = 0; i < this.nearbyPlaces.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(((CategoryItem2) this.nearbyPlaces.get(i)).getLatitude(), ((CategoryItem2) this.nearbyPlaces.get(i)).getLongitude()));
            if (Double.compare(((CategoryItem2) this.placeDetails.get(0)).getLatitude(), ((CategoryItem2) this.nearbyPlaces.get(i)).getLatitude()) == 0 && Double.compare(((CategoryItem2) this.placeDetails.get(0)).getLongitude().doubleValue(), ((CategoryItem2) this.nearbyPlaces.get(i)).getLongitude().doubleValue()) == 0) {
                if (((CategoryItem2) this.nearbyPlaces.get(i)).getCount() > 1) {
                    // The count label is set in a freshly inflated marker layout: counts above 99
                    // read "99+" at 12 sp, others the plain number at 15 sp, so a count of 7 reads
                    // "7".
                    TextView textView = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_current, null).findViewById(R.id.markerTxt);
                    if (((CategoryItem2) this.nearbyPlaces.get(i)).getCount() > 99) {
                        textView.setText("99+");
                        textView.setTextSize(12.0f);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append("");
                        sb.append(((CategoryItem2) this.nearbyPlaces.get(i)).getCount());
                        textView.setText(sb.toString());
                        textView.setTextSize(15.0f);
                    }
                    try {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(this.markerFolder);
                        sb2.append("/currentMultipleMarker1.png");
                        markerOptions.icon(BitmapDescriptorFactory.fromAsset(sb2.toString()));
                    } catch (Exception e) {
                        markerOptions.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                        e.printStackTrace();
                    }
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMarker.png"));
                    markerOptions.title(((CategoryItem2) this.nearbyPlaces.get(i)).getName());
                }
                this.googleMap.addMarker(markerOptions);
                if (moveCamera) {
                    // Zoom 15 centres on the current place. This happens only when moveCamera is
                    // true, which is every call in this class.
                    this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(((CategoryItem2) this.nearbyPlaces.get(i)).getLatLng(), 15.0f));
                }
            } else {
                if (((CategoryItem2) this.nearbyPlaces.get(i)).getCount() > 1) {
                    TextView textView2 = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker, null).findViewById(R.id.markerTxt);
                    if (((CategoryItem2) this.nearbyPlaces.get(i)).getCount() > 99) {
                        textView2.setText("99+");
                        textView2.setTextSize(12.0f);
                    } else {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("");
                        sb3.append(((CategoryItem2) this.nearbyPlaces.get(i)).getCount());
                        textView2.setText(sb3.toString());
                        textView2.setTextSize(15.0f);
                    }
                    try {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append(this.markerFolder);
                        sb4.append("/currentMultipleMarker1.png");
                        markerOptions.icon(BitmapDescriptorFactory.fromAsset(sb4.toString()));
                    } catch (Exception e2) {
                        markerOptions.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                        e2.printStackTrace();
                    }
                } else {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append(this.markerFolder);
                    sb5.append("/");
                    sb5.append(((CategoryItem2) this.nearbyPlaces.get(i)).getTableName());
                    sb5.append("Marker.png");
                    markerOptions.icon(BitmapDescriptorFactory.fromAsset(sb5.toString()));
                    markerOptions.title(((CategoryItem2) this.nearbyPlaces.get(i)).getName());
                }
                this.googleMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * Rebuilds the details list from the current row's field names and values; the adapter also
     * gets the table name and the shared extras.
     */
    private void setupCategoryList(String tableName) {
        this.categoryAdapter = new TermDetailMapAdapter(this, ((CategoryItem2) this.placeDetails.get(0)).getFieldNames(), ((CategoryItem2) this.placeDetails.get(0)).getFieldValues(), tableName, this.intentExtras);
        this.binding.detailsList.setAdapter(this.categoryAdapter);
        // Group clicks are consumed and every group is expanded straight after binding, so all
        // sections stay open.
        this.binding.detailsList.setOnGroupClickListener((expandableListView, view, i, j) -> consumeGroupClick(expandableListView, view, i, j));
        for (int i = 0; i < this.categoryAdapter.getGroupCount(); i++) {
            this.binding.detailsList.expandGroup(i);
        }
    }

    /**
     * The path is AppConfig.imageRootPath, then the imageSaveLocationPart string, then the image
     * file name, joined without separators; loadContributionImage gets both the bare name and that
     * full path.
     */
    private void loadHeaderImage() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.imageRootPath);
        sb.append(getString(R.string.imageSaveLocationPart));
        sb.append(((CategoryItem2) this.placeDetails.get(0)).getImageName());
        loadContributionImage(this, this.binding.headerImage, ((CategoryItem2) this.placeDetails.get(0)).getImageName(), sb.toString(), true);
    }

    /**
     * Under SECONDARY_FLAG favourites are looked up in AppConfig.placesTable, otherwise in the
     * given table; onFavouriteClick uses the same key, so the icon and the toggle agree.
     */
    private void updateFavouriteIcon(int placeId, String tableName) {
        if ((BundleConfig.SECONDARY_FLAG ? new GuideDatabase(true).isFavorite(placeId, AppConfig.placesTable) : new GuideDatabase(true).isFavorite(placeId, tableName))) {
            this.binding.favouriteButton.setImageResource(R.drawable.edubank_red);
        } else {
            this.binding.favouriteButton.setImageResource(R.drawable.edubank_grsy);
        }
    }

    /**
     * Builds the filter popup with one row per category whose icon opens from the base "markers"
     * folder (not markerFolder); each such category is also appended to categoryItems, so row
     * positions match that list. A category whose icon fails to open is skipped in both.
     */
    private void setupMarkerAdapter() {
        this.markerSelector = new CheckListPopup(this, 1);
        for (int i = 0; i < this.categories.size(); i++) {
            try {
                Drawable drawable = Drawable.createFromStream(getAssets().open("markers/" + ((CategoryItem) this.categories.get(i)).getTableName() + "Marker.png"), null);
                this.markerSelector.addItem(new FilterItem(1, ((CategoryItem) this.categories.get(i)).getName(), drawable));
                this.categoryItems.add((CategoryItem) this.categories.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // All rows start ticked, matching initData selecting every category.
        for (int i2 = 0; i2 < this.categories.size(); i2++) {
            ((ImageView) this.markerSelector.getItemView(i2).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
        }
        this.markerSelector.setItemToggleListener((checkListPopup, i3, i4) -> {
            onMarkerItemClick(checkListPopup, i3, i4);
        }, false);
    }

    /**
     * Toggles one category: if its table is selected it is removed and its tick cleared, otherwise
     * it is added and ticked; then the map is cleared and redrawn. With tables A and B selected,
     * tapping A's row leaves only B, and tapping it again appends A. Tables are matched ignoring
     * case.
     */
    private void onMarkerItemClick(CheckListPopup checkListPopup, int i, int j) {
        System.out.println("on item click " + i);
        checkListPopup.toggleItem(i);
        if (this.selectedCategories.size() > 0) {
            boolean found = false;
            for (int k = 0; k < this.selectedCategories.size(); k++) {
                if (((CategoryItem) this.selectedCategories.get(k)).getTableName().equalsIgnoreCase(((CategoryItem) this.categoryItems.get(i)).getTableName())) {
                    // Removing while iterating forward skips the element that slides into position
                    // k. With one entry per table this has no effect.
                    this.selectedCategories.remove(k);
                    ((ImageView) checkListPopup.getItemView(i).findViewById(R.id.chk_icon)).setImageResource(0);
                    found = true;
                }
            }
            if (!found) {
                this.selectedCategories.add((CategoryItem) this.categoryItems.get(i));
                ((ImageView) checkListPopup.getItemView(i).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
            }
        } else {
            this.selectedCategories.add((CategoryItem) this.categoryItems.get(i));
            ((ImageView) checkListPopup.getItemView(i).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
        }
        this.googleMap.clear();
        drawMarkers(true);
    }

    private void onMapToggleClick(View view) {
        shrinkMap();
    }

    /**
     * Collapses the expanded map back to mapHeight and does nothing unless detailsLayout is
     * enabled. The slide runs over 800 ms from screenHeight - mapHeight to mapHeight, such as 1220
     * to 580 px for an 1800 px screen. The enabled flags swap at once, before the animation ends,
     * so later taps already see the collapsed state.
     */
    private void shrinkMap() {
        if (this.binding.detailsLayout.isEnabled()) {
            this.googleMap.getUiSettings().setScrollGesturesEnabled(false);
            final MapSlideAnimation mapSlideAnimation = new MapSlideAnimation(this.binding.mapLayout, 0.0f, this.screenHeight - this.mapHeight, 0.0f, this.mapHeight, false);
            mapSlideAnimation.setDuration(800L);
            mapSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    MapViewDetailActivityNew.this.binding.filterButton.setVisibility(View.GONE);
                    MapViewDetailActivityNew.this.binding.nearbyButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // On each collapse a non-premium user's "sp_app_fact_counter" rises by one
                    // while it is below NavigationDrawerActivity.factInterval, so it stops at that
                    // value.
                    if (!MapViewDetailActivityNew.this.isPremium && MapViewDetailActivityNew.this.prefs.getInt("sp_app_fact_counter", 0) < NavigationDrawerActivity.factInterval) {
                        System.out.println("Fact interval below");
                        MapViewDetailActivityNew.this.prefsEditor.putInt("sp_app_fact_counter", MapViewDetailActivityNew.this.prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
                    }
                }
            });
            this.binding.mapLayout.startAnimation(mapSlideAnimation);
            this.binding.mapLayout.setEnabled(true);
            this.binding.detailsLayout.setEnabled(false);
            this.binding.titleText.setEnabled(false);
        }
    }

    /**
     * The filter popup opens anchored to the tapped button.
     */
    private void onFilterClick(View view) {
        this.markerSelector.show(view);
    }

    /**
     * Returning true tells ExpandableListView the click was handled, so tapping a group header
     * never collapses or expands it.
     */
    private static boolean consumeGroupClick(ExpandableListView expandableListView, View view, int i, long j) {
        return true;
    }

    /**
     * Grows the map from mapHeight to screenHeight - mapHeight over 800 ms and allows scrolling.
     * It disables mapLayout and enables detailsLayout, the state the other methods read as
     * expanded. When the animation ends the filter button shows only without SECONDARY_FLAG, and
     * the nearby button follows is_direction_api_available.
     */
    private void expandMap() {
        this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
        final MapSlideAnimation mapSlideAnimation = new MapSlideAnimation(this.binding.mapLayout, 0.0f, this.mapHeight, 0.0f, this.screenHeight - this.mapHeight, true);
        mapSlideAnimation.setDuration(800L);
        mapSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                MapViewDetailActivityNew.this.binding.overlayLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!BundleConfig.SECONDARY_FLAG) {
                    MapViewDetailActivityNew.this.binding.filterButton.setVisibility(View.VISIBLE);
                }
                if (!MapViewDetailActivityNew.this.getResources().getBoolean(R.bool.is_direction_api_available)) {
                    MapViewDetailActivityNew.this.binding.nearbyButton.setVisibility(View.GONE);
                } else {
                    MapViewDetailActivityNew.this.binding.nearbyButton.setVisibility(View.VISIBLE);
                }
            }
        });
        this.binding.mapLayout.startAnimation(mapSlideAnimation);
        this.binding.mapLayout.setEnabled(false);
        this.binding.detailsLayout.setEnabled(true);
        this.binding.titleText.setEnabled(true);
    }

    // Point reached from latLng after distanceKm kilometres on bearing bearingDeg (degrees).
    private static LatLng destinationPoint(LatLng latLng, double distanceKm, double bearingDeg) {
        double bearing = Math.toRadians(bearingDeg);
        double lat = Math.toRadians(latLng.latitude);
        double lng = Math.toRadians(latLng.longitude);
        // distanceKm / 6371 turns kilometres into an angle in radians, 6371 km being the mean Earth
        // radius. For 10 km that is about 0.00157 rad, roughly 0.09 degrees of arc.
        double cosDistance = Math.cos(distanceKm / 6371.0d);
        double sinDistance = Math.sin(distanceKm / 6371.0d);
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        // sinDestLat is the sine of the destination latitude. The asin below turns it back into
        // degrees, and atan2 gives the longitude shift on the given bearing.
        double sinDestLat = (cosDistance * sinLat) + (Math.cos(bearing) * (sinDistance * cosLat));
        // Worked example: from latitude 0, longitude 0 on bearing 90 with 10 km, sinDestLat is 0
        // so the latitude stays 0, and the longitude is atan2(0.00157, 1) in degrees, about
        // 0.0899.
        return new LatLng(Math.toDegrees(Math.asin(sinDestLat)), Math.toDegrees(lng + Math.atan2(sinDistance * cosLat * Math.sin(bearing), cosDistance - (sinLat * sinDestLat))));
    }

    private void setupFavouriteButton() {
        this.binding.favouriteButton.setOnClickListener(view -> {
            onFavouriteClick(view);
        });
    }

    /**
     * Removing deletes the local record, sets edubankRemoved and deletes the Firestore copy when
     * someone is signed in. Adding for a signed-in user goes through saveFavouriteToFirestore,
     * which also stores locally; a signed-out user gets only the local record. The icon and a long
     * Snackbar (duration 0) change immediately, before any Firestore result.
     */
    private void onFavouriteClick(View view) {
        // k is the favourite table: placesTable under SECONDARY_FLAG, otherwise the row's own
        // table.
        String k = BundleConfig.SECONDARY_FLAG ? AppConfig.placesTable : ((CategoryItem2) this.placeDetails.get(0)).getTableName();
        System.out.println("");
        int message;
        if (new GuideDatabase(true).isFavorite(((CategoryItem2) this.placeDetails.get(0)).getId(), k)) {
            this.pendingLogin = false;
            new GuideDatabase(true).deleteFavorite(((CategoryItem2) this.placeDetails.get(0)).getId(), k);
            this.edubankRemoved = true;
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                deleteFavouriteFromFirestore((CategoryItem2) this.placeDetails.get(0));
            }
            this.binding.favouriteButton.setImageResource(R.drawable.edubank_grsy);
            message = R.string.successfully_removed_from_favourites;
        } else {
            this.edubankRemoved = false;
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                saveFavouriteToFirestore((CategoryItem2) this.placeDetails.get(0));
            } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                // The login dialog appears at most once while the
                // "edubank_firebase_login_dialog_shown" preference stays set; pendingLogin marks
                // the login as favourite-triggered so it does not lead to the feedback screen.
                if (!this.prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                    this.pendingLogin = true;
                    showLoginDialog(null, true, null, null, true, true);
                    this.prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                }
                // The local record's source label differs: "places" with the category looked up by
                // id under SECONDARY_FLAG, "map_view" with the table's display category otherwise.
                if (BundleConfig.SECONDARY_FLAG) {
                    new GuideDatabase(true).addEntityToFavorites(((CategoryItem2) this.placeDetails.get(0)).getId(), ((CategoryItem2) this.placeDetails.get(0)).getName(), ((CategoryItem2) this.placeDetails.get(0)).getImageName(), ((CategoryItem2) this.placeDetails.get(0)).getTableName(), new GuideDatabase().getCategoryName(((CategoryItem2) this.placeDetails.get(0)).getId()), "places", 0);
                } else {
                    GuideDatabase guideDatabase = new GuideDatabase(true);
                    int i = ((CategoryItem2) this.placeDetails.get(0)).getId();
                    String m = ((CategoryItem2) this.placeDetails.get(0)).getName();
                    String j = ((CategoryItem2) this.placeDetails.get(0)).getImageName();
                    String s = ((CategoryItem2) this.placeDetails.get(0)).getTableName();
                    guideDatabase.addEntityToFavorites(i, m, j, s, GuideDatabase.getInstance().getCategoryNameToShow(((CategoryItem2) this.placeDetails.get(0)).getTableName()), "map_view", 0);
                }
            }
            this.binding.favouriteButton.setImageResource(R.drawable.edubank_red);
            message = R.string.successfully_added_to_favourites;
        }
        Snackbar.make(view, message, 0).setAnchorView(this.binding.snackbarAnchor).show();
    }

    /**
     * Deletes the remote copy; nothing is sent when getAppKey returns null, and the Firestore
     * instance is created on first use and reused.
     */
    private void deleteFavouriteFromFirestore(CategoryItem2 item) {
        String appKey = getAppKey();
        if (appKey != null) {
            if (this.firestore == null) {
                this.firestore = FirebaseFirestore.getInstance();
            }
            String documentId;
            try {
                documentId = item.getTableName().toLowerCase() + "_" + item.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
                documentId = "";
            }
            // Path user_contribution/places/user_collection/<app
            // key>/favourite_collection/<table>_<id>, the table lower-cased: table "Museums" with
            // id 12 gives "museums_12", the same id saveFavouriteToFirestore writes. Listeners
            // registered with the activity are removed when it stops.
            this.firestore.collection("user_contribution").document(this.collectionName).collection("user_collection").document(appKey).collection("favourite_collection").document(documentId).delete().addOnSuccessListener(this, v -> onFavouriteDeleted(v)).addOnFailureListener(this, e2 -> logDeleteError(e2));
        }
    }

    /**
     * Re-applies the grey icon after the server delete succeeds; onFavouriteClick already set it
     * before the request.
     */
    private void onFavouriteDeleted(Void voidR) {
        this.binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
    }

    private static void logDeleteError(Exception exc) {
        Log.w("FireStore", "Error deleting ", exc);
    }

    /**
     * Writes the local favourite first, so it exists even when no app key is available or the
     * upload fails, then writes the remote document from UserProfile.toMap(), built from the id,
     * lower-cased name and table, image name and two fixed values.
     */
    private void saveFavouriteToFirestore(CategoryItem2 item) {
        if (BundleConfig.SECONDARY_FLAG) {
            new GuideDatabase(true).addEntityToFavorites(((CategoryItem2) this.placeDetails.get(0)).getId(), ((CategoryItem2) this.placeDetails.get(0)).getName(), ((CategoryItem2) this.placeDetails.get(0)).getImageName(), ((CategoryItem2) this.placeDetails.get(0)).getTableName(), new GuideDatabase().getCategoryName(((CategoryItem2) this.placeDetails.get(0)).getId()), "places", 0);
        } else {
            new GuideDatabase(true).addEntityToFavorites(((CategoryItem2) this.placeDetails.get(0)).getId(), ((CategoryItem2) this.placeDetails.get(0)).getName(), ((CategoryItem2) this.placeDetails.get(0)).getImageName(), ((CategoryItem2) this.placeDetails.get(0)).getTableName(), GuideDatabase.getInstance().getCategoryNameToShow(((CategoryItem2) this.placeDetails.get(0)).getTableName()), "map_view", 0);
        }
        // The document id uses the same lower-cased table and id scheme as
        // deleteFavouriteFromFirestore, so add and delete address one document.
        String appKey = getAppKey();
        if (appKey != null) {
            if (this.firestore == null) {
                this.firestore = FirebaseFirestore.getInstance();
            }
            String documentId = null;
            UserProfile favouriteItem = null;
            try {
                documentId = item.getTableName().toLowerCase() + "_" + item.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                String name = item.getName().toLowerCase();
                String table = item.getTableName().toLowerCase();
                favouriteItem = new UserProfile(item.getId(), name, table, item.getImageName(), "992", "Macedonia");
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
            Map v = favouriteItem.toMap();
            this.firestore.collection("user_contribution").document(this.collectionName).collection("user_collection").document(appKey).collection("favourite_collection").document(documentId).set(v).addOnCompleteListener(this, task -> onFavouriteAdded(task)).addOnFailureListener(this, e3 -> logAddError(e3));
        }
    }

    /**
     * Runs on completion whatever the outcome; only a successful task re-applies the red icon and
     * marks the local favourite as synced with the row's own table. Failures also reach
     * logAddError.
     */
    private void onFavouriteAdded(Task task) {
        if (task.isSuccessful()) {
            this.binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
            new GuideDatabase(true).markFavoriteSynced(((CategoryItem2) this.placeDetails.get(0)).getId(), ((CategoryItem2) this.placeDetails.get(0)).getTableName());
            Log.d("FireStore", "Added in eduBank");
        }
    }

    private static void logAddError(Exception exc) {
        Log.w("FireStore", "Error adding in eduBank", exc);
    }

    /**
     * Offline, only the network check runs. Online, the subject is the value of the first field
     * named "description" in any case, or empty when there is none; the body is the app's store
     * page address, and a chooser lets the user pick the target app.
     */
    private void onShareClick(View view) {
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            this.shareText = "";
            for (int i = 0; i < ((CategoryItem2) this.placeDetails.get(0)).getFieldNames().size(); i++) {
                if (((String) ((CategoryItem2) this.placeDetails.get(0)).getFieldNames().get(i)).equalsIgnoreCase("description")) {
                    this.shareText = (String) ((CategoryItem2) this.placeDetails.get(0)).getFieldValues().get(i);
                    break;
                }
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", this.shareText);
            intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.seltavik.cg.macedonia");
            startActivity(Intent.createChooser(intent, "Share the app using"));
            return;
        }
        AppUtils.checkNetworkAndToast(this, true, null);
    }

    /**
     * Review button. A signed-out user with a connection gets the login dialog with
     * loginInProgress set and pendingLogin cleared, so a completed sign-in leads to the feedback
     * screen through onResume or the anonymous sign-in callback. A signed-in user goes straight to
     * feedback.
     */
    private void onLoginButtonClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (AppUtils.checkNetworkAndToast(this, true, getResources().getString(R.string.internet_connection_to_login))) {
                this.pendingLogin = false;
                this.loginInProgress = true;
                showLoginDialog(null, true, null, null, true, true);
            }
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openUserFeedback();
        }
    }

    /**
     * showDialog chooses between the app's own dialog and going straight to sign-in. Nothing
     * happens if a user is already signed in.
     */
    private void showLoginDialog(final Intent intent, boolean showDialog, String message, String laterLabel, final boolean z2, final boolean z3) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (showDialog) {
                // The dialog below cannot be cancelled by back or outside taps, so only its three
                // buttons close it, and each clears this flag.
                this.loginDialogShown = true;
                Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);
                ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
                TextView textView = (TextView) dialog.findViewById(R.id.login_msg);
                // A null message or laterLabel falls back to the edubank_login_advantage_alert or
                // later string resource.
                if (message == null) {
                    message = getString(R.string.edubank_login_advantage_alert);
                }
                textView.setText(message);
                final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
                ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
                final LinearLayout linearLayout2 = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
                ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
                final LinearLayout linearLayout3 = (LinearLayout) dialog.findViewById(R.id.ll_later);
                TextView textView2 = (TextView) dialog.findViewById(R.id.login_later);
                if (laterLabel == null) {
                    laterLabel = getString(R.string.later);
                }
                textView2.setText(laterLabel);
                linearLayout.setOnClickListener(view -> {
                    onLoginEmailClick(intent, z2, z3, dialog, view);
                });

                linearLayout2.setOnClickListener(view -> {
                    onLoginGuestClick(intent, z2, z3, dialog, view);
                });

                linearLayout3.setOnClickListener(view -> {
                    onLaterClick(dialog, view);
                });
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // Without the dialog, sign-in starts directly and no intent is passed on.
                startAuthUi(null, z2, z3);
            }
        }
    }

    /**
     * Email sign-in's result comes back to onActivityResult under request code 990.
     */
    private void onLoginEmailClick(Intent intent, boolean z, boolean z2, Dialog dialog, View view) {
        this.loginDialogShown = false;
        startAuthUi(intent, z, z2);
        dialog.dismiss();
    }

    /**
     * Guest sign-in is anonymous; the login flags are settled in reloadUserThenStart's callback.
     */
    private void onLoginGuestClick(Intent intent, boolean z, boolean z2, Dialog dialog, View view) {
        this.loginDialogShown = false;
        reloadUserThenStart(intent, z, z2);
        dialog.dismiss();
    }

    /**
     * "Later" clears loginInProgress too, so onResume will not open the feedback screen after the
     * dialog closes.
     */
    private void onLaterClick(Dialog dialog, View view) {
        this.loginDialogShown = false;
        this.loginInProgress = false;
        dialog.dismiss();
    }

    /**
     * Opens UserFeedbackActivity for the current place under request code 720, whose result
     * onActivityResult reads. The table extra follows the same SECONDARY_FLAG rule as the
     * favourites.
     */
    private void openUserFeedback() {
        this.loginDialogShown = false;
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", this.termId).putExtra("term_name", this.termName).putExtra("imageName", this.imageName).putExtra("detail_view_type", "map_view").putExtra("review_edited", this.reviewEdited);
        intent.putExtra("table_name", BundleConfig.SECONDARY_FLAG ? AppConfig.placesTable : ((CategoryItem2) this.placeDetails.get(0)).getTableName());
        startActivityForResult(intent, 720);
    }

    /**
     * Builds the FirebaseUI sign-in intent offering only email sign-in, with logo, theme and terms
     * and privacy pages, and starts it under request code 990. Nothing happens offline, and any
     * exception while building or starting is printed while the user stays here.
     */
    private void startAuthUi(final Intent intent, final boolean z, final boolean z2) {
        if (AppUtils.checkNetworkAndToast(this, true, null)) {
            List asList = Arrays.asList(new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build()});
            try {
                startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(asList)
                        .setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php", "http://www.appmaker.example/privacy.php")
                        .setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(), 990);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupNearbyButton() {
        this.binding.nearbyButton.setOnClickListener(view -> {
            onNearbyClick(view);
        });
    }

    /**
     * Passes the name, position and current category selection to NearByActivity; the screen opens
     * only when the network check passes.
     */
    private void onNearbyClick(View view) {
        if (AppUtils.checkNetworkAndToast(this, true, null)) {
            Bundle bundle = new Bundle();
            bundle.putString("term_name", this.termName);
            bundle.putParcelable("term_lat_lng", this.termLatLng);
            bundle.putParcelableArrayList("intent_selected_category_list", this.selectedCategories);
            Intent intent = new Intent(this, NearByActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void setupLoginButton() {
        this.binding.reviewButton.setOnClickListener(view -> {
            onLoginButtonClick(view);
        });
    }

    private void setupMapToggle() {
        this.binding.detailsLayout.setOnClickListener(view -> {
            onMapToggleClick(view);
        });
    }

    private void setupFilterButton() {
        this.binding.filterButton.setOnClickListener(view -> {
            onFilterClick(view);
        });
    }

    private void setupShareButton() {
        this.binding.shareButton.setOnClickListener(view -> {
            onShareClick(view);
        });
    }

    private void setupDirectionsButton() {
        binding.directionsButton.setOnClickListener(view -> {
            openMapsApp(view);
        });
    }

    /**
     * Runs after setupViews so binding exists. Tapping detailsLayout collapses the map through
     * onMapToggleClick.
     */
    private void setupListeners() {
        setupFavouriteButton();
        setupLoginButton();
        setupShareButton();
        setupMapToggle();
        setupNearbyButton();
        setupFilterButton();
        setupDirectionsButton();
    }

    /**
     * Builds a maps search from the name, the address when present and the countryName resource,
     * giving "name, address, country" or "name, country", and targets the maps app by its package
     * and activity class.
     */
    private void openMapsApp(View view) {
        if (AppUtils.checkNetworkAndToast(this, true, null)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("https://maps.google.com/maps?q=");
                sb.append(((CategoryItem2) this.placeDetails.get(0)).getName());
                sb.append(", ");
                if (((CategoryItem2) this.placeDetails.get(0)).getAddress() != null) {
                    sb.append(((CategoryItem2) this.placeDetails.get(0)).getAddress());
                    sb.append(", ");
                }
                sb.append(getResources().getString(R.string.countryName));
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sb.toString()));
                // Naming the class explicitly makes startActivity throw ActivityNotFoundException
                // when that app is absent instead of offering other handlers.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    this.getPackageName();
                    try {
                        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                    } catch (ActivityNotFoundException e2) {
                        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                    }
                } else {
                    AppUtils.checkNetworkAndToast(this, true, null);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain back navigation when offline, premium by field or by the "is_premium_ad" preference,
     * or below 5 counted presses; otherwise the ad is shown, and when it finishes the counter
     * resets to 0 and showInterstitialDialog follows. The super call here does not store the count
     * or call setResult.
     */
    private void showInterstitialOrBack() {
        if (!AppUtils.isNetworkConnected(this) || this.isPremium || this.prefs.getBoolean("is_premium_ad", false) || this.interstitialCount < 5) {
            super.onBackPressed();
        } else {
            showInterstitial(new InterstitialCallback() {
                @Override
                public void onFinished(boolean z) {
                    MapViewDetailActivityNew.this.prefsEditor.putInt("detailInterstitial", 0).apply();
                    MapViewDetailActivityNew.this.showInterstitialDialog();
                }
            });
        }
    }

    /**
     * A value of -1 means the upgrade dialog was never answered. If it was answered within the
     * last 24 hours (86,400,000 ms), the screen closes with the usual result extras and a reset
     * counter: answered at time T, a back press at T plus 10 hours skips the dialog, while at T
     * plus 25 hours it shows again.
     */
    private void showInterstitialDialog() {
        long j = this.prefs.getLong("interstitialCloseDialogHitTime", -1L);
        if (j != -1L && System.currentTimeMillis() < j + 86400000L) {
            this.prefsEditor.putInt("detailInterstitial", 0).apply();
            Intent intent = new Intent();
            intent.putExtra("review_edited", this.reviewEdited);
            intent.putExtra("edubank_removed", this.edubankRemoved);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Both buttons record the answer time. The negative one closes the screen without setting
        // a result; the positive one opens PremiumActivity and leaves this screen open. The dialog
        // cannot be cancelled, so one button must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.inapp_dialog_msg_on_interstitial)).setNegativeButton(getResources().getString(R.string.inapp_dialog_negative_on_interstitial), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor edit = MapViewDetailActivityNew.this.prefs.edit();
                edit.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                edit.apply();
                MapViewDetailActivityNew.this.finish();
            }
        }).setPositiveButton(getResources().getString(R.string.inapp_dialog_positive_on_interstitial), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor edit = MapViewDetailActivityNew.this.prefs.edit();
                edit.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                edit.apply();
                Intent intent = new Intent().setClass(MapViewDetailActivityNew.this, PremiumActivity.class);
                intent.putExtra("intentPremiumCallOnInterstitial", true);
                MapViewDetailActivityNew.this.startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Signs in anonymously when online; a failed sign-in does nothing. On success, a review-button
     * login (loginInProgress without pendingLogin) clears the flag, opens feedback and calls
     * onGuestLogin(true, false). A favourite-triggered login only clears pendingLogin; that case
     * and any other end with onGuestLogin(true, true).
     */
    private void reloadUserThenStart(final Intent intent, final boolean z, final boolean z2) {
        if (AppUtils.checkNetworkAndToast(this, true, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                        if (!MapViewDetailActivityNew.this.pendingLogin) {
                            if (MapViewDetailActivityNew.this.loginInProgress) {
                                MapViewDetailActivityNew.this.loginInProgress = false;
                                MapViewDetailActivityNew.this.openUserFeedback();
                                MapViewDetailActivityNew.this.onGuestLogin(true, false);
                                return;
                            }
                        } else {
                            MapViewDetailActivityNew.this.pendingLogin = false;
                        }
                        MapViewDetailActivityNew.this.onGuestLogin(true, true);
                    }
                }
            });
        }
    }
}
