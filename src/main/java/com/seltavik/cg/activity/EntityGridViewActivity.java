/*
 * Shows a searchable, sortable grid of guide entries read from GuideDatabase and opens a detail,
 * route, recipe or contribution screen when a card is tapped. loadIntentData reads the launching
 * Intent's extras on create and on each configuration change. It then either shows the favorites
 * list or calls loadEntities, which picks a query from the BundleConfig flags, the city and
 * clickability extras and the current sortMode, and hands the result to one of two adapter
 * builders. Search edits and sort taps rerun those queries and rebuild the adapter. A tap locks
 * further taps and plays a short animation; openEntityDetail then uses the currentEntities and
 * selectedPosition fields set by the click handler to build the next Intent, and finish reports
 * how many new items were opened.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.utils.FastScroller;

import adapters.EntityCardAdapter2;

import app.config.BundleConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;

import model.CategoryItem2;

import java.util.ArrayList;
import java.util.Arrays;

public class EntityGridViewActivity extends NavigationDrawerActivity {
    /**
     * Copied from the fromCities extra in loadIntentData; under SECONDARY_FLAG it chooses between
     * category and city lookups and decides which adapter builder is used.
     */
    private boolean fromCities;
    /**
     * Bundle of the launching Intent, read in loadIntentData and then reused: openEntityDetail
     * writes the tapped item's keys into it and forwards it, so keys from an earlier tap stay in
     * it until the next tap overwrites them.
     */
    private Bundle intentExtras;
    private RecyclerView recyclerView;
    private EntityCardAdapter2 adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * screenWidthDp and columnCount are derived in loadIntentData from the display width and
     * spanCount; columnCount is handed to each new adapter.
     */
    private int screenWidthPx, screenHeightPx, screenWidthDp, columnCount;
    private String tableName, catName, detailViewType, subcategory, countryName, selectedSubcat;
    private String firstTermName;
    /**
     * List the grid currently shows, including the extra item appended after query results;
     * replaced on each reload or search and shrunk by onActivityResult when a favorite is removed.
     */
    private ArrayList entities;
    /**
     * Set by the click handlers to the list the tapped adapter was built from, so openEntityDetail
     * indexes the same list that produced selectedPosition even if entities is replaced later.
     */
    private ArrayList currentEntities;
    private int selectedPosition;
    /**
     * Table name of the first query result, captured before the extra item is appended; it keeps
     * its earlier value, initially null, when a query returns nothing, and is sent to
     * ContributionActivity from the secondary list.
     */
    private String contributionTableName;
    private int spanCount;
    private boolean isFromClickability;
    private String clickData;
    /**
     * True when the tap came from the grid built by setupGridAdapterWithPremium; openEntityDetail
     * then reads table, column and view type from the tapped item instead of the activity's own
     * fields.
     */
    private boolean isSecondaryList = false;
    private FastScroller fastScroller;
    private SearchView searchView;
    private TextView sortFreeText, sortPopularityText, sortAlphabetsText;
    private TextView rewardedText;
    private Button rewardedButton;
    private LinearLayout sortLayout;
    /**
     * Set true by several non-clickability queries and never set back to false in this class; it
     * is passed to each new adapter and gates marking items as read in openEntityDetail.
     */
    private boolean isOnlineSearch = false;
    /**
     * Counts items whose new flag was cleared in openEntityDetail; finish reports it to the caller
     * as new_entity_count.
     */
    public int newEntityCount = 0;
    private LinearLayout searchLayout;
    private SharedPreferences prefs3;
    private boolean isPremiumAd = false;
    private ProgressDialog progressDialog2;
    private RelativeLayout rewardedLayout;
    private boolean unlockedByVideo;
    private ImageButton sortButton;
    private ImageButton sortButtonAlt;

    private Boolean sortExpanded = false;
    private int sortMode = 0; // 0=popularity,1=alphabetical,2=free
    /**
     * Blocks repeat taps while a card animation and the screen change run. Set by the click
     * handlers, cleared by any scroll state change, by onResume, and when the route screen cannot
     * open because checkNetworkAndToast returned false.
     */
    private boolean clickLocked = false;
    private Toolbar toolbar;
    /**
     * Last text passed to onQueryTextChange; a non-blank value makes onBackPressed clear the
     * search instead of leaving the screen.
     */
    private String searchQuery = "";
    private EntityCardAdapter2.OnItemClickListener itemClickListener;

    /* ============================================================
       CLICK LISTENERS
       ============================================================ */
    private void setupGridAdapter(ArrayList entities) {
        // Builds the plain grid: each tap plays the same zoom on the card image and then opens the
        // detail screen, with no premium check. The listener captures this method's entities
        // argument, so a later reload does not change the list an already-built adapter resolves
        // taps against.
        itemClickListener = new EntityCardAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A second tap arriving before the lock is cleared is dropped, which keeps the 400
                // ms animation from opening two screens.
                if (clickLocked)
                    return;
                clickLocked = true;
                sortLayout.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
                sortButtonAlt.setVisibility(View.GONE);
                sortExpanded = false;
                selectedPosition = position;
                // currentEntities and selectedPosition must be set before the animation ends,
                // because openEntityDetail reads both from fields rather than from arguments.
                currentEntities = entities;
                isSecondaryList = false;

                // The image grows to 1.3 times its size and returns to 1.0 over 400 ms with an
                // accelerating curve, X and Y scaled together by the AnimatorSet.
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), "scaleX",
                        1.0F, 1.3F, 1.0F);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), "scaleY",
                        1.0F, 1.3F, 1.0F);
                AnimatorSet scaleDown = new AnimatorSet();
                scaleDown.playTogether(scaleDownX, scaleDownY);
                scaleDown.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Opening the screen from onAnimationEnd delays navigation until the zoom
                        // has played out.
                        openEntityDetail();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                scaleDown.setDuration(400);
                scaleDown.setInterpolator(new AccelerateInterpolator(1.0F));
                scaleDown.start();

            }

        };
        // The fast scroller and the adapter are rebuilt from the same list on each call, so the
        // scroller's titles match the grid after every reload or search.
        fastScroller = findViewById(R.id.fastscroller);
        fastScroller.setUpWithTitles(recyclerView, entities);
        // The adapter is replaced rather than updated; isOnlineSearch and unlockedByVideo are read
        // at this moment, so later changes to them reach the grid only on the next rebuild.
        adapter = new EntityCardAdapter2(entities, this, itemClickListener, columnCount, spanCount, detailViewType,
                isOnlineSearch, unlockedByVideo);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Same as setupGridAdapter, but marks taps as coming from the secondary list and picks the tap
     * feedback by whether the tapped item is open to the user. Used on the fromCities paths: all
     * of them under SECONDARY_FLAG, otherwise only when the list did not come from clickability.
     */
    private void setupGridAdapterWithPremium(ArrayList entities) {
        itemClickListener = new EntityCardAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (clickLocked)
                    return;
                clickLocked = true;
                sortLayout.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
                sortButtonAlt.setVisibility(View.GONE);
                sortExpanded = false;
                selectedPosition = position;
                currentEntities = entities;
                isSecondaryList = true;

                // The item counts as open if any one holds: the all-premium preference, the place
                // preference with a map_view screen, the recipe preference with a food_view
                // screen, the item's own free flag, or an unlock by video. Example: detailViewType
                // food_view with only is_premium_place set and a non-free item takes the locked
                // branch.
                if (prefs3.getBoolean("is_premium_all", false) ||
                        (detailViewType.equalsIgnoreCase("map_view") && prefs3.getBoolean("is_premium_place", false)) ||
                        (detailViewType.equalsIgnoreCase("food_view") && prefs3.getBoolean("is_premium_recipe", false))
                        || ((CategoryItem2) currentEntities.get(selectedPosition)).isFree()
                        || unlockedByVideo) {
                    // Not Locked
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), "scaleX",
                            1.0F, 1.3F, 1.0F);
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), "scaleY",
                            1.0F, 1.3F, 1.0F);
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.playTogether(scaleDownX, scaleDownY);
                    scaleDown.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            openEntityDetail();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    scaleDown.setDuration(400);
                    scaleDown.setInterpolator(new AccelerateInterpolator(1.0F));
                    scaleDown.start();
                } else {
                    // Locked
                    ObjectAnimator shake = ObjectAnimator.ofFloat(view, "rotation", 0, 5, 0, -5, 0);
                    shake.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Both branches end in openEntityDetail; the lock state changes only
                            // the feedback here, and the next screen receives
                            // intent_is_unlocked_by_video.
                            openEntityDetail();
                        }
                    });
                    shake.setRepeatCount(1);
                    shake.setDuration(150);
                    shake.start();
                }

            }

        };
        fastScroller = findViewById(R.id.fastscroller);
        fastScroller.setUpWithTitles(recyclerView, entities);
        adapter = new EntityCardAdapter2(entities, this, itemClickListener, columnCount, spanCount, detailViewType,
                isOnlineSearch, unlockedByVideo);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Scales the reward button down and back, to 85 percent width and 90 percent height; each
     * animator runs 1900 ms and repeats once, about 3.8 s in all. Triggered when request 750
     * returns.
     */
    private void pulseRewardButton() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rewardedButton, "scaleX", 1f, 0.85f, 1f);
        scaleX.setDuration(1900);
        scaleX.setRepeatCount(1);
        scaleX.start();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rewardedButton, "scaleY", 1f, 0.9f, 1f);
        scaleY.setDuration(1900);
        scaleY.setRepeatCount(1);
        scaleY.start();
    }

    /* ============================================================
       HELPER METHODS
       ============================================================ */

    private void highlightSortOption(Integer mode) {
        // Clears all options first, so exactly one option is highlighted for modes 0 to 2 and none
        // for any other value.
        resetSortColors();
        switch (mode) {
            case 0:
                sortPopularityText.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortPopularityText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                sortAlphabetsText.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortAlphabetsText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                sortFreeText.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortFreeText.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Hides both sort toggles; the sort panel itself keeps its current visibility.
     */
    private void hideSortButtons() {
        sortButton.setVisibility(View.GONE);
        sortButtonAlt.setVisibility(View.GONE);
    }

    /**
     * Reruns the unfiltered query for the current sortMode and rebuilds the grid. SECONDARY_FLAG
     * is tested first and returns early, so it takes precedence over DEFAULT_FLAG; the last branch
     * runs when neither is set. The sort panel is collapsed first so a sort tap leaves it closed.
     */
    private void loadEntities() {
        sortLayout.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        sortButtonAlt.setVisibility(View.GONE);
        sortExpanded = false;
        // Within SECONDARY_FLAG, fromCities chooses between category and city lookups, and
        // clickability chooses between a click-data filter and a subcategory query; the empty
        // string is the search text.
        if (BundleConfig.SECONDARY_FLAG) {
            if (fromCities) {
                if (isFromClickability) {
                    entities = GuideDatabase.getInstance().getEntitiesByCategory(catName, clickData, "",
                            sortMode);
                } else {
                    isOnlineSearch = true;
                    entities = GuideDatabase.getInstance().queryPlacesByCity(catName, selectedSubcat, "", sortMode);
                }

                if (entities.size() > 0) {
                    // Taken from the first result before the extra item is added; with no results
                    // both fields keep their earlier values.
                    firstTermName = ((CategoryItem2) entities.get(0)).getDetailViewType();
                    contributionTableName = ((CategoryItem2) entities.get(0)).getTableName();
                }
                // The extra item is appended after both queries in this branch, so the list here
                // is never empty even when the query found nothing.
                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupGridAdapterWithPremium(entities);
            } else {
                if (isFromClickability) {
                    entities = GuideDatabase.getInstance().getEntitiesByCity(selectedSubcat, clickData, "", sortMode);
                } else {
                    isOnlineSearch = true;
                    entities = new GuideDatabase().queryPlacesByCategory(catName, selectedSubcat, "", sortMode);
                }

                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupGridAdapter(entities);
            }

            return;
        }

        if (BundleConfig.DEFAULT_FLAG) {
            // fromCities forces map_view detail screens and the premium-aware grid, except that
            // lists from clickability use the plain grid.
            if (intentExtras.getBoolean("fromCities", false)) {
                detailViewType = "map_view";

                boolean fromClickability = intentExtras.getBoolean("intent_from_clickability");

                if (fromClickability) {
                    // Here the click data fills the list argument and subcategory the third
                    // argument, the reverse of the non-city clickability query below.
                    entities = GuideDatabase.getInstance().queryEntities(
                            tableName,
                            new ArrayList<>(Arrays.asList(intentExtras.getString("intent_click_data"))),
                            subcategory,
                            countryName,
                            "",
                            sortMode
                    );
                } else {
                    entities = GuideDatabase.getInstance().searchEntitiesAcrossTables(catName, countryName,tableName,
                            "", "", detailViewType, sortMode);
                }
                if (entities.size() > 0)
                    contributionTableName = ((CategoryItem2) entities.get(0)).getTableName();
                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                if (!intentExtras.getBoolean("intent_from_clickability"))
                    setupGridAdapterWithPremium(entities);
                else
                    setupGridAdapter(entities);
            } else {
                if (intentExtras.getBoolean("intent_from_clickability")) {
                    // From Clickability - Show entities by clickability
                    entities = GuideDatabase.getInstance().queryEntities(
                            tableName,
                            new ArrayList<>(Arrays.asList(subcategory)),
                            intentExtras.getString("intent_click_data"), countryName,
                            "", sortMode
                    );
                } else {
                    isOnlineSearch = true;
                    // flora and animal tables are queried with a null filter list instead of the
                    // subcategory; loadIntentData has already set subcategory to flora or fauna
                    // for them.
                    if ((intentExtras.getString("table_name").equalsIgnoreCase("flora") || intentExtras.getString("table_name").equalsIgnoreCase("animal"))) {
                        entities = GuideDatabase.getInstance().queryEntities(
                                tableName,
                                null,
                                "", "",
                                "", sortMode
                        );
                    } else {
                        entities = GuideDatabase.getInstance().queryEntities(
                                tableName,
                                new ArrayList<>(Arrays.asList(subcategory)),
                                "", "",
                                "", sortMode
                        );
                    }
                }
                // Route tables get no extra item, so their list can be empty; every other table
                // gets one.
                if (!tableName.equalsIgnoreCase("route"))
                    entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupGridAdapter(entities);
            }
            return;
        } else {
            // Neither flag set: the same steps as the DEFAULT_FLAG branch, except that flora and
            // animal tables are not given a null filter list.
            if (intentExtras.getBoolean("fromCities", false)) {
                detailViewType = "map_view";

                boolean fromClickability = intentExtras.getBoolean("intent_from_clickability");

                if (fromClickability) {
                    entities = GuideDatabase.getInstance().queryEntities(
                            tableName,
                            new ArrayList<>(Arrays.asList(intentExtras.getString("intent_click_data"))),
                            subcategory,
                            countryName,
                            "",
                            sortMode
                    );
                } else {
                    entities = GuideDatabase.getInstance().searchEntitiesAcrossTables(catName, countryName,tableName,
                            "", "", detailViewType, sortMode);
                }
                if (entities.size() > 0)
                    contributionTableName = ((CategoryItem2) entities.get(0)).getTableName();
                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                if (!intentExtras.getBoolean("intent_from_clickability"))
                    setupGridAdapterWithPremium(entities);
                else
                    setupGridAdapter(entities);
            } else {
                if (intentExtras.getBoolean("intent_from_clickability")) {
                    // From Clickability - Show entities by clickability
                    entities = GuideDatabase.getInstance().queryEntities(
                            tableName,
                            new ArrayList<>(Arrays.asList(subcategory)),
                            intentExtras.getString("intent_click_data"), countryName,
                            "", sortMode
                    );
                } else {
                    isOnlineSearch = true;
                    entities = GuideDatabase.getInstance().queryEntities(
                            tableName,
                            new ArrayList<>(Arrays.asList(subcategory)),
                            "", "",
                            "", sortMode
                    );
                }
                if (!tableName.equalsIgnoreCase("route"))
                    entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupGridAdapter(entities);
            }
        }
    }

    /**
     * Reads the screen size and the launching extras, derives labels and table filters, then fills
     * the grid and wires the sort, search and scroll listeners. It runs from onCreate and again
     * from onConfigurationChanged, which therefore also resets sortMode to 0 and rebuilds the
     * adapter.
     */
    private void loadIntentData() {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidthPx = size.x;
        screenHeightPx = size.y;
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so screenWidthDp equals
        // the pixel width; e.g. 1080 px with spanCount 3 gives columnCount 360.
        screenWidthDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidthPx,
                getResources().getDisplayMetrics());
        columnCount = (screenWidthDp / spanCount);

        // A new layout manager is set on each call so a spanCount changed by rotation takes
        // effect.
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        intentExtras = getIntent().getExtras();

        tableName = intentExtras.getString("table_name");
        catName = intentExtras.getString("catName");
        detailViewType = intentExtras.getString("detail_view_type");
        fromCities = intentExtras.getBoolean("fromCities", false);
        isFromClickability = intentExtras.getBoolean("intent_from_clickability", false);
        selectedSubcat = intentExtras.getString("selected_subcat");
        clickData = intentExtras.getString("intent_click_data");

        // SECONDARY_FLAG forces map_view and builds a title-cased label joined by " - ": from
        // catName or selectedSubcat plus clickData for clickability, otherwise catName plus
        // selectedSubcat. Example: catName north and selectedSubcat museum give toTitleCase("north
        // - museum").
        if (BundleConfig.SECONDARY_FLAG) {
            detailViewType = "map_view";
            searchView.setQueryHint("Search entity of " + selectedSubcat);
            if (isFromClickability) {
                subcategory = AppUtils
                        .toTitleCase(fromCities ? catName + " - " + clickData : selectedSubcat + " - " + clickData);
                searchView.setQueryHint("Search entity of " + clickData);
            } else {
                subcategory = AppUtils.toTitleCase(catName + " - " + selectedSubcat);
            }
        } else if (BundleConfig.DEFAULT_FLAG) {
            // Under DEFAULT_FLAG the animal and flora tables get the fixed subcategories fauna and
            // flora; other tables take selected_subcat.
            if (tableName.equalsIgnoreCase("animal")) {
                subcategory = "fauna";
            } else if (tableName.equalsIgnoreCase("flora")) {
                subcategory = "flora";
            } else {
                subcategory = intentExtras.getString("selected_subcat");
            }
        } else
            subcategory = intentExtras.getString("selected_subcat");
        // Nested ternary: under SECONDARY_FLAG the country is catName when fromCities and the
        // subcategory label otherwise; without it the value comes from intentCountryName.
        countryName = BundleConfig.SECONDARY_FLAG ? fromCities ? catName : subcategory
                : intentExtras.getString("intentCountryName");
        // Falls back to catName when subcategory is null or empty.
        setToolbarTitle(AppUtils.toTitleCase(subcategory != null && (subcategory.length() > 0) ? subcategory : catName));

        long startTime = System.currentTimeMillis();

        if (intentExtras.getBoolean("fromCities"))
            detailViewType = "map_view";
        rewardedLayout.setVisibility(View.GONE);
        rewardedButton.setVisibility(View.GONE);
        rewardedText.setVisibility(View.GONE);
        // Favorites mode: search and sorting are hidden, the list has no extra item, and no sort,
        // search or scroll listeners are added, so after a tap clickLocked is cleared only by
        // onResume.
        if (intentExtras.getBoolean("fromfavorites", false)) {
            hideSortButtons();
            searchLayout.setVisibility(View.GONE);
            if (BundleConfig.SECONDARY_FLAG) {
                entities = new GuideDatabase(true).getFavoritesByTableAndCategory(tableName, catName);
            } else {
                entities = new GuideDatabase(true).getFavoritesByTable(tableName);
            }
            setupGridAdapter(entities);
            // Height 0 keeps the search field from taking any space in the layout.
            searchView.getLayoutParams().height = 0;
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);

        } else {
            // Sorting restarts at popularity on each call, including after a configuration change.
            sortMode = 0;
            loadEntities();
            highlightSortOption(sortMode);
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the sort panel; opening it swaps in the alternate sort button and
                    // hides the free option.
                    if (!sortExpanded) {
                        sortLayout.setVisibility(View.VISIBLE);
                        sortButtonAlt.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.GONE);
                        sortExpanded = true;
                        sortFreeText.setVisibility(View.GONE);
                    } else if (sortExpanded) {
                        sortLayout.setVisibility(View.GONE);
                        sortButton.setVisibility(View.VISIBLE);
                        sortButtonAlt.setVisibility(View.GONE);
                        sortExpanded = false;
                    }
                }

            });
            sortPopularityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the option already active is ignored, so no requery runs.
                    if (sortMode != 0) {
                        sortMode = 0;
                        highlightSortOption(sortMode);
                        loadEntities();
                    }
                }

            });
            sortAlphabetsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != 1) {
                        sortMode = 1;
                        highlightSortOption(sortMode);
                        loadEntities();
                    }
                }

            });
            sortFreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != 2) {
                        sortMode = 2;
                        highlightSortOption(sortMode);
                        loadEntities();
                    }
                }

            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting only collapses the sort panel; returning false leaves the default
                    // submit handling to SearchView.
                    sortButton.setVisibility(View.VISIBLE);
                    sortButtonAlt.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // This local list shadows the field; each branch copies it into the field so
                    // onActivityResult and the empty check below work on the list now shown.
                    ArrayList entities;

                    searchQuery = s;
                    searchView.setIconified(false);
                    // Blank or whitespace-only text reloads the unfiltered list through
                    // loadEntities; any other text hides the sort toggles and reruns the matching
                    // query with s as the search term.
                    if (s.trim().length() > 0) {
                        hideSortButtons();
                        // These branches repeat loadEntities' choice of query and adapter, with s
                        // in place of the empty search text.
                        if (BundleConfig.SECONDARY_FLAG) {
                            if (!fromCities) {
                                if (isFromClickability) {
                                    // From Clickability
                                    entities = new GuideDatabase().getEntitiesByCity(selectedSubcat, clickData, s,
                                            sortMode);
                                } else {
                                    isOnlineSearch = true;
                                    entities = new GuideDatabase().queryPlacesByCategory(catName, selectedSubcat, s,
                                            sortMode);
                                }

                                EntityGridViewActivity.this.entities = entities;

                                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                                setupGridAdapter(entities);
                            } else {
                                if (isFromClickability) {
                                    // From Clickability
                                    entities = new GuideDatabase().getEntitiesByCategory(catName, clickData, s,
                                            sortMode);
                                } else {
                                    isOnlineSearch = true;
                                    entities = new GuideDatabase().queryPlacesByCity(catName, selectedSubcat, s,
                                            sortMode);
                                }
                                EntityGridViewActivity.this.entities = entities;
                                EntityGridViewActivity.this.entities
                                        .add(new CategoryItem2(101, "Add", "contribute", 1));
                                setupGridAdapterWithPremium(EntityGridViewActivity.this.entities);
                            }
                        } else if (!intentExtras.getBoolean("fromCities", false)) {
                            if (intentExtras.getBoolean("intent_from_clickability")) {
                                entities = GuideDatabase.getInstance().queryEntities(
                                        tableName,
                                        new ArrayList<>(Arrays.asList(subcategory)),
                                        intentExtras.getString("intent_click_data"), countryName,
                                        s, sortMode
                                );
                            } else {
                                isOnlineSearch = true;
                                // Here the null filter for flora and animal applies only under
                                // DEFAULT_FLAG, matching the split between loadEntities' two
                                // non-secondary branches.
                                if (BundleConfig.DEFAULT_FLAG && (intentExtras.getString("table_name").equalsIgnoreCase("flora") || intentExtras.getString("table_name").equalsIgnoreCase("animal"))) {
                                    entities = GuideDatabase.getInstance().queryEntities(
                                            tableName,
                                            null,
                                            "", "",
                                            s, sortMode
                                    );
                                } else {
                                    entities = GuideDatabase.getInstance().queryEntities(
                                            tableName,
                                            new ArrayList<>(Arrays.asList(subcategory)),
                                            "", "",
                                            s, sortMode
                                    );
                                }

                            }
                            EntityGridViewActivity.this.entities = entities;
                            if (!tableName.equalsIgnoreCase("route"))
                                entities.add(new CategoryItem2(101, "Add", "contribute", 1));
                            setupGridAdapter(entities);
                        } else {
                            detailViewType = "map_view";
                            if (intentExtras.getBoolean("intent_from_clickability"))
                                entities = GuideDatabase.getInstance().queryEntities(
                                        tableName,
                                        new ArrayList<>(Arrays.asList(intentExtras.getString("intent_click_data"))),
                                        subcategory,
                                        countryName,
                                        s, sortMode
                                );
                            else
                                entities = GuideDatabase.getInstance().searchEntitiesAcrossTables(catName, countryName,tableName,
                                        s, "", detailViewType, sortMode);
                            EntityGridViewActivity.this.entities = entities;
                            EntityGridViewActivity.this.entities
                                    .add(new CategoryItem2(101, "Add", "contribute", 1));
                            if (intentExtras.getBoolean("intent_from_clickability"))
                                setupGridAdapter(EntityGridViewActivity.this.entities);
                            else
                                setupGridAdapterWithPremium(EntityGridViewActivity.this.entities);

                        }
                    } else {
                        loadEntities();
                    }
                    // Once the extra item is appended the list is non-empty, so this toast can
                    // fire only for route tables outside the city paths when nothing matches.
                    if (EntityGridViewActivity.this.entities.size() == 0) {
                        AppUtils.showToast(EntityGridViewActivity.this, "No result found!", Toast.LENGTH_SHORT);
                    }

                    // Returning false lets SearchView carry on with its default handling, such as
                    // showing suggestions.
                    return false;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Any scroll state change, including the start of a drag, unlocks taps again.
                    clickLocked = false;
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Vertical movement of more than 4 px in either direction collapses the sort
                    // panel; e.g. dy of 3 leaves it open, dy of -5 closes it.
                    if (dy < -4 || dy > 4) {
                        sortLayout.setVisibility(View.GONE);
                        sortButton.setVisibility(View.VISIBLE);
                        sortButtonAlt.setVisibility(View.GONE);
                        sortExpanded = false;
                    }
                }

            });

        }
    }

    /**
     * Paints all three options with the grey background and the default text color.
     */
    private void resetSortColors() {
        sortPopularityText.setBackgroundColor(getResources().getColor(R.color.white_Grey));
        sortAlphabetsText.setBackgroundColor(getResources().getColor(R.color.white_Grey));
        sortFreeText.setBackgroundColor(getResources().getColor(R.color.white_Grey));
        sortPopularityText.setTextColor(getResources().getColor(R.color.text_color_black_white));
        sortAlphabetsText.setTextColor(getResources().getColor(R.color.text_color_black_white));
        sortFreeText.setTextColor(getResources().getColor(R.color.text_color_black_white));
    }

    /**
     * Resolves the tapped item from currentEntities and selectedPosition, marks it read when
     * needed, and starts the screen that fits it. Does nothing while no tap has set
     * currentEntities.
     */
    private void openEntityDetail() {
        Intent intent;
        if (currentEntities != null) {
            // For lists where isOnlineSearch is set, a new item is marked read in the database,
            // its flag is cleared locally, its card is redrawn and newEntityCount grows by one.
            // The secondary list passes the item's own table name; the plain list passes the
            // activity's tableName.
            if (isOnlineSearch && ((CategoryItem2) currentEntities.get(selectedPosition)).isNew()) {
                GuideDatabase.getInstance().markItemRead(isSecondaryList
                                ? ((CategoryItem2) currentEntities.get(selectedPosition)).getTableName() : tableName,
                        ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                ((CategoryItem2) currentEntities.get(selectedPosition)).setNew(false);
                newEntityCount++;
                adapter.notifyItemChanged(selectedPosition);
            }

            // Takes focus away from the search field before the next screen opens.
            searchView.clearFocus();

            System.out.println(isSecondaryList);

            if (isSecondaryList) {
                // An item whose image name is Contribute, ignoring case, opens
                // ContributionActivity with the table name captured from the first result, using
                // request code 7150.
                if ("Contribute".equalsIgnoreCase(((CategoryItem2) currentEntities.get(selectedPosition)).getImageName())) {
                    intent = new Intent(EntityGridViewActivity.this, ContributionActivity.class);
                    intent.putExtra("table_name", contributionTableName);
                    intent.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(intent, 7150);
                    return;
                } else if ("map_view".equalsIgnoreCase(detailViewType)) {
                    intent = new Intent(EntityGridViewActivity.this, MapViewDetailActivityNew.class);
                    intentExtras.putInt("term_id", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putString("table_name",
                            ((CategoryItem2) currentEntities.get(selectedPosition)).getTableName());
                    intentExtras.putString("table_col",
                            ((CategoryItem2) currentEntities.get(selectedPosition)).getTableColumn());
                    intentExtras.putInt("catId", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putString("detail_view_type", detailViewType);
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(intentExtras);

                    // Favorites open with request 721 so a removal can be reported back; other
                    // cases fall through to startActivity with no result.
                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                        return;
                    }
                } else if ("list_view".equalsIgnoreCase(((CategoryItem2) currentEntities.get(selectedPosition)).getDetailViewType())) {
                    intent = new Intent(EntityGridViewActivity.this, ListViewDetailActivity.class);
                    intentExtras.putInt("term_id", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putString("table_name",
                            ((CategoryItem2) currentEntities.get(selectedPosition)).getTableName());
                    intentExtras.putString("table_col",
                            ((CategoryItem2) currentEntities.get(selectedPosition)).getTableColumn());
                    intentExtras.putInt("catId", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putString("detail_view_type",
                            ((CategoryItem2) currentEntities.get(selectedPosition)).getDetailViewType());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                        return;
                    }
                } else
                    return;
            } else {
                // Plain list: the activity's tableName and detailViewType pick the target, and the
                // bundle gets term_id plus name or image for some screens. An unknown type returns
                // without navigating and leaves taps locked until the next scroll state change or
                // onResume.
                if ("Contribute".equalsIgnoreCase(((CategoryItem2) currentEntities.get(selectedPosition)).getImageName())) {
                    intent = new Intent(EntityGridViewActivity.this, ContributionActivity.class);
                    intent.putExtra("table_name", tableName);
                    intent.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(intent, 7150);
                    return;
                } else if ("map_view".equalsIgnoreCase(detailViewType)) {
                    intent = new Intent(EntityGridViewActivity.this, MapViewDetailActivityNew.class);
                    intentExtras.putInt("term_id", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                        return;
                    }
                } else if ("list_view".equalsIgnoreCase(detailViewType)) {
                    intent = new Intent(EntityGridViewActivity.this, ListViewDetailActivity.class);
                    intentExtras.putInt("term_id", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                        return;
                    }
                } else if ("food_view".equalsIgnoreCase(detailViewType)) {
                    intent = new Intent(EntityGridViewActivity.this, RecipeDetailViewActivity.class);
                    intentExtras.putInt("term_id", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putString("term_name", ((CategoryItem2) currentEntities.get(selectedPosition)).getName());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                        return;
                    }
                } else if ("route_view".equalsIgnoreCase(detailViewType)) {
                    // When checkNetworkAndToast returns false, nothing opens and taps are unlocked
                    // again so the user can retry.
                    if (!AppUtils.checkNetworkAndToast(this, true, null)) {
                        clickLocked = false;
                        return;
                    }
                    intent = new Intent(EntityGridViewActivity.this, RouteDetailViewActivity.class);
                    intentExtras.putInt("term_id", ((CategoryItem2) currentEntities.get(selectedPosition)).getId());
                    intentExtras.putString("term_name", ((CategoryItem2) currentEntities.get(selectedPosition)).getName());
                    intentExtras.putString("term_image", ((CategoryItem2) currentEntities.get(selectedPosition)).getImageName());
                    intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                    intent.putExtras(intentExtras);

                    if (intentExtras.getBoolean("fromfavorites", false)) {
                        startActivityForResult(intent, 721);
                        return;
                    }
                } else
                    return;
            }


            // Reached for non-favorite detail screens; contribution screens and favorites have
            // already returned above.
            startActivity(intent);
        }

    }

    /**
     * Each finish, including the one from the back button, returns RESULT_OK with the number of
     * new items opened during this visit.
     */
    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("new_entity_count", newEntityCount);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 750 pulses the reward button whatever the result code; 721 handles a favorite removed on
        // the detail screen; other codes are ignored.
        switch (requestCode) {
            case 750:
                pulseRewardButton();
                break;
            case 721:
                if (resultCode == RESULT_OK) {
                    // When the detail screen reports edubank_removed, the tapped item is dropped
                    // from the list the adapter shows; e.g. with 3 items and position 1 removed, 2
                    // remain. Removing the last one closes this screen.
                    Boolean edubankEntry = data.getBooleanExtra("edubank_removed", false);
                    if (edubankEntry) {
                        entities.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        if (entities.size() == 0) {
                            finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * With search text present, back clears the query and reloads the full list instead of
     * leaving. setQuery goes through onQueryTextChange, which resets searchQuery, so the next back
     * press leaves the screen.
     */
    @Override
    public void onBackPressed() {

        // Handle search state first
        if (searchQuery.trim().length() > 0) {
            searchView.setIconified(false);
            hideSortButtons();
            searchView.setQuery("", false); // Clear search
            searchView.clearFocus();
            loadEntities();
            return;
        }

        intentExtras.getBoolean("fromfavorites", false);
        super.onBackPressed();
    }

    /**
     * Portrait uses one column fewer than the spanCountEntity resource and landscape the full
     * count; e.g. a value of 4 gives 3 and 4. loadIntentData then rebuilds the layout manager,
     * grid and listeners and resets sorting to popularity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCountEntity) - 1;
        } else {
            spanCount = getResources().getInteger(R.integer.spanCountEntity);
        }
        loadIntentData();
    }

    /**
     * Finds every view before loadIntentData, which uses the grid, search, sort and reward views,
     * and computes spanCount from the current rotation first, because loadIntentData sizes the
     * grid and columnCount from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_grid_view);

        drawerToggleEnabled = true;
        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        setupDrawer(true);

        setupBannerAd();

        clickLocked = false;
        // Holds the premium flags read by the click handler of setupGridAdapterWithPremium.
        prefs3 = getSharedPreferences("myPref", MODE_PRIVATE);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        searchView = findViewById(R.id.searchView);
        // The field starts expanded but unfocused, and a soft keyboard already showing is hidden
        // so it does not cover the grid.
        searchView.setIconified(false);
        searchView.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = this.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        sortLayout = findViewById(R.id.llSort);
        sortAlphabetsText = findViewById(R.id.txtSortByAlphabets);
        sortPopularityText = findViewById(R.id.txtSortByPopularity);
        sortFreeText = findViewById(R.id.txtSortFree);

        rewardedText = findViewById(R.id.rewardedTxt);
        rewardedButton = findViewById(R.id.rewardedButton);
        progressDialog2 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        rewardedLayout = findViewById(R.id.rewardedLayout);
        sortButton = findViewById(R.id.btnSorting);
        sortButtonAlt = findViewById(R.id.btnSorting1);
        searchLayout = findViewById(R.id.searchLayout);
        // A marquee TextView scrolls only while selected, so the reward text stays still for the
        // first 2 s.
        rewardedText.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedText.setSelected(true);
            }
        }, 2000);

        isPremiumAd = prefs3.getBoolean("is_premium_ad", false);

        recyclerView.setHasFixedSize(true);

        // Rotations 0 and 180 are treated as portrait and get one column fewer than the resource;
        // 90 and 270 get the full count. Example: a resource value of 3 gives 2 columns upright
        // and 3 sideways.
        spanCount = getResources().getInteger(R.integer.spanCountEntity);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                spanCount = getResources().getInteger(R.integer.spanCountEntity) - 1;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                spanCount = getResources().getInteger(R.integer.spanCountEntity);
                break;
        }
        // Tapping the search field collapses the sort panel and clears all option highlights;
        // sortMode itself is unchanged.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortLayout.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
                sortButtonAlt.setVisibility(View.GONE);
                sortExpanded = false;
                resetSortColors();
                searchView.setIconified(false);

            }
        });
        loadIntentData();
    }

    /**
     * Returning from a detail screen collapses the sort panel and clears clickLocked, which was
     * left set when that screen was opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sortLayout.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        sortButtonAlt.setVisibility(View.GONE);
        sortExpanded = false;
        clickLocked = false;
        setupDrawer(true);
    }

    /**
     * Starts an analytics session and logs the page with the selected subcategory; intentExtras is
     * already set because onCreate ran loadIntentData. Any exception is printed and swallowed, so
     * a logging failure does not stop the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(EntityGridViewActivity.this).startSession(
                    getApplicationContext());
            AppUtils.getInstance(EntityGridViewActivity.this).logSelectContent(
                    "Entities Grid List Page", intentExtras.getString("selected_subcat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 


}
