/*
 * Shows a grid of subcategory entries (countries, cities or category items), chosen by
 * BundleConfig.SECONDARY_FLAG and the launching intent's extras and read from GuideDatabase.
 * onCreate sets the column count from the display rotation and calls setupGrid, which sizes
 * columns, loads the list through populateList and wires the search box; configuration changes
 * repeat that path. A tap fades the item's image, writes the selection into the shared extras
 * bundle and opens EntityGridViewActivity for result 620, whose reply can credit points to the
 * tapped row. Back presses raise a counter, saved under "subcatInterstitial", that decides when an
 * interstitial is shown before leaving.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;

import adapters.EntityCardAdapter2;
import adapters.SubcategoryAdapter;

import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;

import contribute.ImagePackDownloadDialog;

import callback.DialogDismissListener;

import model.CategoryItem2;
import model.InAppPackage;

import callback.InterstitialCallback;

import java.util.ArrayList;

public class SubCatGridViewActivity extends NavigationDrawerActivity {
    /**
     * Captured once from the extras in onCreate; each tap writes it back into "table_name" before
     * a city list may replace it with the item's own table.
     */
    private String tableName;
    /**
     * Becomes true only when the full, unfiltered category list is loaded; it gates point
     * crediting in onActivityResult and is passed to the adapter.
     */
    private boolean isUnfiltered = false;
    /**
     * The launching intent's bundle, written to on every tap and forwarded to the next screen, so
     * keys set by one tap are still present on the next.
     */
    private Bundle extras;
    private ArrayList subCategories;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SubcategoryAdapter adapter;
    private int screenWidth;
    private int screenHeight;
    private SearchView searchView;
    /**
     * Set by the first tap so repeated taps do nothing while the next screen opens; cleared in
     * onResume, on query change and after the exit interstitial.
     */
    private boolean clickLocked = false;
    private EntityCardAdapter2.OnItemClickListener itemClickListener;
    private boolean isAnimating = false;
    private boolean isFromCities = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String searchQuery = "";
    /**
     * Loaded from preferences only in showInterstitialIfNeeded (online and not premium); otherwise
     * it starts at zero for this instance.
     */
    private int interstitialCount;
    /**
     * applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so this equals screenWidth.
     */
    private int screenWidthPx;
    /**
     * Width of each grid cell, for example 1080 px over 3 columns gives 360.
     */
    private int columnWidth;
    private Toolbar toolbar;
    private int spanCount;
    /**
     * Remembered from the last tap so onActivityResult credits the row that was opened.
     */
    private int clickedPosition;
    private boolean isPremium = false;

    /**
     * Each call replaces subCategories (unless keepFiltered keeps a search result), builds a fresh
     * click listener and installs a new adapter, so the grid always reflects the current list;
     * columnWidth must already be set.
     */
    private void populateList(boolean keepFiltered) {
        isUnfiltered = false;
        if (BundleConfig.SECONDARY_FLAG) {
            // When keepFiltered is true, the caller has already put filtered results in
            // subCategories, so only the adapter is rebuilt around them. An exception here leaves
            // the previous list in place.
            if (!keepFiltered) {
                try {
                    subCategories = isFromCities ? GuideDatabase.getInstance().getCitiesOfCountry(extras.getString("catName"), "") : GuideDatabase.getInstance().getCountriesOfCategory(extras.getString("catName"), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Outside SECONDARY_FLAG, keepFiltered is ignored and the list is always reloaded,
            // checking click-through data first, then city home items, then all category items.
            if (extras.getBoolean("intent_from_clickability", false)) {
                subCategories = (extras.getBoolean("fromCities", false)) ?
                        GuideDatabase.getInstance().getCityItems(extras.getString("table_name"), extras.getString("intent_click_data"))
                        : GuideDatabase.getInstance().getCategoryItems(extras.getString("table_name"), extras.getString("intent_click_data"));
            } else if (extras.getBoolean("fromCities", false)) {
                subCategories = GuideDatabase.getInstance().getHomeItems(extras.getString("catName"), extras.getString("intentCountryName"));
            } else {
                isUnfiltered = true;
                subCategories = GuideDatabase.getInstance().getCategoryItems(extras.getString("table_name"), "");
            }

        }
        
        // The listener reads subCategories when the tap happens, so after a search it indexes the
        // filtered list the adapter shows.
        itemClickListener = new EntityCardAdapter2.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The lock is set before the animation check, so a tap during a running animation
                // also leaves further taps locked until onResume or a query change.
                if (clickLocked) return;
                searchView.clearFocus();
                clickLocked = true;
                if (isAnimating) return;
                clickedPosition = position;
                final Intent intent = new Intent(SubCatGridViewActivity.this, EntityGridViewActivity.class);
                extras.putString("selected_subcat", ((CategoryItem2) subCategories.get(position)).getName());
                extras.putString("table_name", tableName);
                // For city lists the tapped item's own table replaces the table captured in
                // onCreate.
                if (extras.getBoolean("fromCities", false)) {
                    extras.putString("table_name", ((CategoryItem2) subCategories.get(position)).getTableName());
                }
                if (extras.getBoolean("intent_from_clickability", false)) {
                    extras.putString("detail_view_type", "map_view");
                }
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The image fades from 0.3 to 1.0 alpha over 300 ms; the next screen is started
                // only when this animation ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), "alpha", 0.3f, 1.0f);

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animator);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Request code 620 is the one onActivityResult checks before crediting
                        // points.
                        startActivityForResult(intent, 620);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
                animatorSet.start();
            }

        };
        adapter = new SubcategoryAdapter(subCategories, this, itemClickListener, columnWidth, isFromCities, isUnfiltered);
        recyclerView.setAdapter(adapter);
    }

    private void showInterstitialIfNeeded() {
        if (AppUtils.isNetworkConnected(this) && !isPremium) {
            interstitialCount = prefs.getInt("subcatInterstitial", 0);
            if (interstitialCount >= 4 && !isPremium) {
                loadInterstitialAd();
                showInterstitialAndFinish();
            }
        }
    }

    private void expandSearchView(View view) {
        searchView.setIconified(false);
    }

    /**
     * Needs spanCount above zero and both views found; it reinstalls the layout manager, reloads
     * the unfiltered list and replaces the query listener, so a configuration change discards a
     * search result while the query text stays.
     */
    private void setupGrid() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, screenWidth, getResources().getDisplayMetrics());
        columnWidth = screenWidthPx / spanCount;
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        populateList(false);

        // Non-blank text loads matching countries or cities and keeps them via populateList(true);
        // blank text reloads the full list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {


                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                clickLocked = false;
                searchQuery = newText;
                searchView.setIconified(false);
                if (newText.trim().length() > 0) {
                    subCategories = isFromCities ? new GuideDatabase().getCitiesOfCountry(extras.getString("catName"), newText) :
                            new GuideDatabase().getCountriesOfCategory(extras.getString("catName"), newText);
                    populateList(true);
                } else {
                    populateList(false);
                }
                // Checked after populateList, so it inspects whichever list is now shown, filtered
                // or full.
                if (subCategories.size() == 0) {
                    AppUtils.showToast(SubCatGridViewActivity.this, "No result found!", Toast.LENGTH_SHORT);
                }
                return false;
            }

        });


    }

    /**
     * Exits only through the ad callback, which zeroes the saved counter and closes the screen;
     * offline or premium, nothing happens.
     */
    private void showInterstitialAndFinish() {
        if (!isPremium) {
            if (AppUtils.isNetworkConnected(this)) {
                try {
                    showInterstitial(new InterstitialCallback() {
                        @Override
                        public void onFinished(boolean success) {

                            prefsEditor.putInt("subcatInterstitial", 0).apply();
                            finish();
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-enables the inherited flyerEnabled flag that showInappDialog turns off while the dialog
     * is open.
     */
    DialogDismissListener dismissListener = new DialogDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            flyerEnabled = true;
        }
    };

    /**
     * Clearing AppConfig.showInappDialogPending after showing means later screens skip the dialog
     * until something sets the flag again.
     */
    private void showInappDialog() {
        if (!BundleConfig.FALSE_FLAG) {
            if (extras != null) {
                flyerEnabled = false;
                extras.putBoolean("isCallFromSetting", false);
                ImagePackDownloadDialog imagePackDownloadDialog = new ImagePackDownloadDialog();
                imagePackDownloadDialog.setArguments(extras);
                imagePackDownloadDialog.show(getFragmentManager(), "showInappDialog");
                imagePackDownloadDialog.setDismissListener(dismissListener);
                AppConfig.showInappDialogPending = false;
            }
        }
    }

    /**
     * The premium preference is read again here rather than from isPremium; when it is set, the
     * screen is left without an ad. Any exception while showing the ad also leaves the screen
     * directly.
     */
    private void showExitInterstitial() {
        if (AppUtils.isNetworkConnected(this) && !isPremium && interstitialCount >= 5) {
            if (prefs.getBoolean("is_premium_ad", false)) {
                super.onBackPressed();
                return;
            }
            try {

                showInterstitial(new InterstitialCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // The persisted count starts again from zero and the screen is left once.
                        editor.putInt("subcatInterstitial", 0);
                        editor.apply();
                        clickLocked = false;
                        // The qualified super call reaches the parent's back handling instead of
                        // this class's override, which would raise the counter again.
                        SubCatGridViewActivity.super.onBackPressed();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                clickLocked = false;
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Points are credited only for the unfiltered list, request 620, RESULT_OK, non-null data and
     * a positive "new_entity_count", to the row at clickedPosition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isUnfiltered) {
            if (requestCode == 620 && resultCode == RESULT_OK) {
                if (data != null) {
                    int points = data.getIntExtra("new_entity_count", 0);
                    if (points > 0) {
                        adapter.consumePoints(clickedPosition, points);
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Every back press counts, including one that only clears a search. For example, a loaded
        // count of 2 becomes 3, is saved, and the screen closes.
        interstitialCount += 1;
        System.out.println("SubCat Interstitial : count : " + interstitialCount);
        // setQuery triggers the query listener, which resets searchQuery to empty, so the next
        // back press can leave the screen.
        if (searchQuery.trim().length() > 0) {
            searchView.setIconified(false);
            searchView.setQuery("", false);
            searchView.clearFocus();
            populateList(false);
        } else if ((interstitialCount >= 5 && AppUtils.isNetworkConnected(this))) {
            System.out.println("SubCat Interstitial : count : if : " + interstitialCount + " : show");
            showExitInterstitial();
        } else {
            // The count is saved here for onCreate to read next time; at 4 or more the next visit
            // shows an ad and closes.
            prefsEditor.putInt("subcatInterstitial", interstitialCount).apply();
            System.out.println("SubCat Interstitial : count : else : " + interstitialCount);
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses one column fewer than the resource value, landscape the full value,
            // matching onCreate.
            spanCount = getResources().getInteger(R.integer.spanCount) - 1;
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount);
        }

        setupGrid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must exist before showInterstitialIfNeeded runs below.
        if (prefs == null) {
            prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }

        isPremium = prefs.getBoolean("is_premium_ad", false);
        setContentView(R.layout.activity_subcat_view);
        showInterstitialIfNeeded();
        // The screen expects extras with "table_name" and "catName"; getString and getBoolean
        // calls on a null bundle would throw.
        extras = getIntent().getExtras();
        tableName = extras.getString("table_name");
        drawerToggleEnabled = true;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        super.setupDrawer(true);
        setupBannerAd();

        setToolbarTitle(extras.getBoolean("intent_from_clickability", false) ? extras.getString("intent_click_data") : extras.getString("catName"));
        isFromCities = extras.getBoolean("fromCities", false);

        // Counts packages not yet downloaded; for example three packages with one downloaded gives
        // 2, enough to show the dialog when it is pending.
        if (!BundleConfig.SECONDARY_FLAG) {
            ArrayList<InAppPackage> inAppPackageArrayList = GuideDatabase.getInstance().getInAppPackages();
            int leftPakage = 0;
            for (int counter = 0; counter < inAppPackageArrayList.size(); counter++) {
                if (!inAppPackageArrayList.get(counter).isDownloaded()) {
                    leftPakage++;
                }
                System.out.println("subcat : inapppackagelist : " + leftPakage);
            }

            if (AppConfig.showInappDialogPending && leftPakage > 1) {
                showInappDialog();
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        searchView = (SearchView) findViewById(R.id.searchView);


        if (BundleConfig.SECONDARY_FLAG) {
            searchView.setVisibility(View.VISIBLE);

            // Expanding and then clearing focus shows the search field open without raising the
            // keyboard.
            searchView.setIconified(false);
            searchView.clearFocus();
            if (isFromCities) {
                searchView.setQueryHint("Search city of " + extras.getString("catName"));
            } else {
                searchView.setQueryHint("Search by Country");
            }
        } else {
            searchView.setVisibility(View.GONE);
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        recyclerView.setHasFixedSize(true);

        searchView.setOnClickListener(v -> {

            expandSearchView(v);
        });

        // Landscape shows one more column than portrait
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Rotations of 90 or 270 degrees are taken as landscape here, while onConfigurationChanged
        // checks the configuration orientation instead.
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = getResources().getInteger(R.integer.spanCount);
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount) - 1;
        }

        // Runs last because it needs spanCount, recyclerView and searchView set above.
        setupGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlocks taps when returning from the entity screen, since the tap handler locked them
        // before launching it.
        clickLocked = false;
        super.setupDrawer(true);
        System.out.println("On resume : ");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Uses the same key choice as the toolbar title so analytics records the name the user
        // sees.
        String catName = extras.getBoolean("intent_from_clickability", false) ? extras.getString("intent_click_data") : extras.getString("catName");
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).logSelectContent("Sub-Category Page", catName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // The screen view is logged before the session ends; failures are only printed so stopping
        // continues.
        try {
            AppUtils.getInstance(this).logScreenView("Sub-Category Page");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
