/*
 * Activity that searches guide database entries, filtered by a category spinner and, depending on
 * BundleConfig.BLINK_SECONDARY, either by a subcategory spinner or extended by paged loading.
 * Every change of query, category or subcategory, and the back actions, cancels the running
 * SearchTask and LoadMoreTask and starts a new SearchTask after a 100 ms delay. SearchTask's
 * onPostExecute publishes its list into results and builds the adapter. In BLINK_SECONDARY mode
 * with an empty query, loadNextPage then chains LoadMoreTask runs that append pages to the same
 * list. Background steps read the fields query, selectedCategory, selectedSubCategory, OFFSET and
 * results. Tapping a row plays a blink animation and then opens a detail screen chosen by the
 * item's view type and premium flags in SharedPreferences, or PremiumActivity.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;

import adapters.EntityCardAdapter2;
import adapters.SearchResultAdapter;

import app.config.BundleConfig;

import app.content.AppUtils;
import app.content.GuideDatabase;

import app.binding.GlobalSearchBinding;

import viewmodel.EntitySelectionViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends NavigationDrawerActivity, which supplies flyerEnabled, adsEnabled, setupToolbar,
 * setToolbarTitle and setupBannerAd used below.
 */
public class GlobalSearchNew extends NavigationDrawerActivity {

    /**
     * Current search text. An empty query is the only state in which loadNextPage and LoadMoreTask
     * add pages, and the state in which back leaves the activity instead of clearing the search.
     */
    private String query = "";
    private RecyclerView.Adapter resultsAdapter;
    /**
     * List the result adapter shows. Each current SearchTask replaces it on the main thread, and
     * LoadMoreTask appends to it in place, so notifyDataSetChanged sees the new rows.
     */
    private ArrayList<model.CategoryItem2> results;
    /**
     * Page fetched in LoadMoreTask.doInBackground and read in its onPostExecute.
     */
    private ArrayList<model.CategoryItem2> newResults;
    /**
     * An AsyncTask runs only once, so every restart builds a new instance. The field also marks
     * the latest search, which lets older tasks be ignored in onPostExecute.
     */
    private SearchTask searchTask;
    private LoadMoreTask loadMoreTask;
    /**
     * Blocks a second tap from opening another screen while one open is in progress. Cleared in
     * onResume, on a category change, and on taps on header rows.
     */
    private boolean itemClickBusy = false;
    /**
     * False until the category spinner's first onItemSelected call. That first call only records
     * the selection, because initializer has already started a search.
     */
    private boolean categorySpinnerReady;
    /**
     * OFFSET is the start row of the next extra page. LoadMoreTask adds pageSize before querying,
     * so pages start at 5000, then 10000, and so on. Each SearchTask resets it to 0.
     */
    private int pageSize = 5000, OFFSET = 0;
    private String selectedCategory, selectedSubCategory;
    /**
     * One Bundle reused for every detail Intent. Each open overwrites the keys it sets; keys set
     * only by some branches, such as term_image, stay from earlier opens.
     */
    private Bundle extras;
    /**
     * Private "myPref" preferences holding the premium flags that openDetail reads.
     */
    private SharedPreferences prefs6;
    /**
     * Raw list from getCategoryNames. The subcategory spinner position indexes it directly, so it
     * must stay the same list the adapter shows.
     */
    private ArrayList subCategories;
    private EntitySelectionViewModel viewModel;
    /**
     * Category LiveData from the view model. Its current value is read again later to map a
     * spinner name to its table name.
     */
    private LiveData<List<model.CategoryItem>> result;
    private Observer<List<model.CategoryItem>> observer;
    /**
     * Backing list of the category spinner. Index 0 is "All", followed by title-cased names in
     * LiveData order, so spinner position i maps to categoryNames.get(i).
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Count of names added after "All". The category row is shown only when it exceeds 1.
     */
    private int categoryCount = 0;

    private GlobalSearchBinding binding;

    /**
     * Order matters. init creates prefs and placeholder tasks, setupBinding inflates the layout
     * before anything touches binding, initializer starts the first search, and the listeners are
     * attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setupBinding();
        initializer();
        setListeners();
    }

    /**
     * Turns off the inherited flyer and ad flags. It creates tasks that are never run, so later
     * cancel calls always have a target.
     */
    private void init() {
        flyerEnabled = false;
        adsEnabled = false;
        extras = new Bundle();
        prefs6 = getSharedPreferences("myPref", MODE_PRIVATE);
        searchTask = new SearchTask();
        loadMoreTask = new LoadMoreTask();
    }


    private void setupBinding() {
        // Sets the content view and returns the binding through which every view in this class is
        // reached.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_global_search_new);
        setupToolbar(true, binding.toolbar);
    }

    private void initializer() {
        // View model scoped to this activity.
        viewModel = new ViewModelProvider(this).get(EntitySelectionViewModel.class);
        // Loading Categories for Categories Spinner:Start
        setToolbarTitle("Search");
        setupBannerAd();
        // Expands the search field; the clearFocus call below keeps the keyboard from opening at
        // start.
        binding.searchView.setIconified(false);
        binding.searchView.clearFocus();
        binding.searchView.setQueryHint("Search");
        // The subcategory row stays hidden until a category other than "All" is chosen outside
        // BLINK_SECONDARY mode.
        binding.subCategoryLayout.setVisibility(View.INVISIBLE);
        binding.loadMoreProgress.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);
        selectedSubCategory = "All";
        // If this returns null, no observer is attached and the spinner data stays at just "All".
        result = viewModel.getCategories(null);
        // Added before any observed names so "All" keeps position 0.
        categoryNames.add("All");
        observer = categories -> populateCategories(categories);
        if (result != null) {
            result.observe(this, observer);
        }
        // Loading Categories for Categories Spinner:End
        categorySpinnerReady = false;
        selectedCategory = "All";
        // The placeholder tasks were never executed, so these cancels only mark them. OFFSET is
        // reset before the first search.
        try {
            OFFSET = 0;
            searchTask.cancel(true);
            loadMoreTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The no-argument Handler posts to the current thread's looper, here the main thread. The
        // task is created inside run so that searchTask already points at it when its
        // onPostExecute checks.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                searchTask = new SearchTask();
                searchTask.execute();
            }
        }, 100);
    }

    private void setListeners() {
        setupBackButton();
        setupCategorySpinner();
        setupSearchView();
    }

    /**
     * Appends every name from the LiveData value and rebuilds the spinner adapter once per name.
     * Example: two categories give [All, A, B]; after the first name categoryCount is 1 and the
     * row is GONE, after the second it is 2 and the row becomes VISIBLE.
     */
    private void populateCategories(List<model.CategoryItem> categories) {
        if (categories != null) {
            for (int i = 0; i < result.getValue().size(); i++) {
                categoryNames.add(AppUtils.toTitleCase(result.getValue().get(i).getName()));
                categoryCount++;
                updateCategorySpinner();
            }
        }
    }

    /**
     * Position i from the spinner indexes categoryNames, which holds the same list the adapter was
     * built from.
     */
    private void setupCategorySpinner() {
        binding.categorySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // A category change also releases a pending click lock and resets the
                        // subcategory to "All".
                        itemClickBusy = false;
                        selectedSubCategory = "All";
                        selectedCategory = categoryNames.get(i);
                        // In BLINK_SECONDARY mode a category change only reruns the search, since
                        // searchItems takes no subcategory.
                        if (BundleConfig.BLINK_SECONDARY) {
                            if (categorySpinnerReady) {
                                try {
                                    searchTask.cancel(true);
                                    loadMoreTask.cancel(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        OFFSET = 0;
                                        searchTask = new SearchTask();
                                        searchTask.execute();
                                        binding.subCategoryLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 100);

                            }
                        } else {
                            if (categorySpinnerReady) {
                                // For a real category, the row's table name is found by a
                                // case-insensitive comparison of the title-cased spinner text with
                                // each raw name. tname stays "" if none matches.
                                if (!selectedCategory.equalsIgnoreCase("All")) {
                                    binding.subCategoryLayout.setVisibility(View.VISIBLE);
                                    String tname = "";
                                    for (int l2 = 0; l2 < result.getValue().size(); l2++) {
                                        if (selectedCategory.equalsIgnoreCase(result.getValue().get(l2).getName())) {
                                            tname = result.getValue().get(l2).getTableName();
                                            break;
                                        }
                                    }
                                    // No search starts here. The subcategory spinner's listener
                                    // starts one when it reports a selection.
                                    loadSubCategories(tname);
                                } else {
                                    // Choosing "All" reruns the search across every category and
                                    // hides the subcategory row after the delay.
                                    try {
                                        searchTask.cancel(true);
                                        loadMoreTask.cancel(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            OFFSET = 0;
                                            searchTask = new SearchTask();
                                            searchTask.execute();
                                            binding.subCategoryLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }, 100);
                                }
                            }
                        }
                        // Set after every call, so only the very first selection is skipped.
                        categorySpinnerReady = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
    }

    /**
     * Reads the subcategory names on the calling thread, binds them to the spinner and attaches
     * its listener again each time a category is chosen.
     */
    private void loadSubCategories(String tname) {
        GuideDatabase dbs = new GuideDatabase();
        subCategories = dbs.getCategoryNames(tname);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subCategories);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.subCategorySpinner.setAdapter(arrayAdapter);
        setupSubCategorySpinner();

    }

    private void setupSubCategorySpinner() {
        binding.subCategorySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes subCategories, the list the adapter was built from.
                        selectedSubCategory = (String) subCategories.get(i);
                        try {
                            searchTask.cancel(true);
                            loadMoreTask.cancel(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                OFFSET = 0;
                                searchTask = new SearchTask();
                                searchTask.execute();
                            }
                        }, 100);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
    }

    /**
     * Every text change cancels both tasks and schedules a fresh search from OFFSET 0. Returning
     * false leaves SearchView's default handling in place.
     */
    private void setupSearchView() {
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                query = s;
                binding.searchView.setIconified(false);
                try {
                    searchTask.cancel(true);
                    loadMoreTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        OFFSET = 0;
                        searchTask = new SearchTask();
                        searchTask.execute();
                    }
                }, 100);
                // Returning false keeps SearchView's default handling of the change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit only stores the text; the search is started by the text-change callback.
                query = s;
                binding.searchView.setQuery(s, false);
                return false;
            }
        });
    }

    /**
     * The spinner adapter is rebuilt from categoryNames on each call. With only "All" plus one
     * category, the whole category row is hidden.
     */
    private void updateCategorySpinner() {
        if (categoryCount > 1) {
            binding.categoryLayout.setVisibility(View.VISIBLE);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoryNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.categorySpinner.setAdapter(arrayAdapter);
        } else {
            binding.categoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar arrow clears a non-empty query and reruns the search; with an empty query it
     * acts as back. setQuery fires onQueryTextChange, which sets query to "" before the delayed
     * search reads it.
     */
    private void setupBackButton() {
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (query != null && !query.equalsIgnoreCase("")) {
                    binding.searchView.setQuery("", false);
                    binding.searchView.setIconified(false);
                    binding.searchView.clearFocus();
                    try {
                        searchTask.cancel(true);
                        loadMoreTask.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OFFSET = 0;
                            searchTask = new SearchTask();
                            searchTask.execute();
                        }
                    }, 100);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Chooses the target screen from BLINK_SECONDARY, the item's detail view type and the premium
     * flags. Each allowed branch starts the screen after the blink animation ends and returns.
     * Branches refused by a premium check fall through to the PremiumActivity code at the end.
     */
    private void openDetail(final ArrayList<model.CategoryItem2> items, final int position, View v) {
        binding.searchView.clearFocus();
        // In this mode every item opens the map detail screen, gated only by is_premium_all or the
        // item being free.
        if (BundleConfig.BLINK_SECONDARY) {
            if (prefs6.getBoolean("is_premium_all", false)
                    || items.get(position).isFree()) {
                /* Apply Animation */
                final Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
                // The Intent is started in onAnimationEnd, so the blink finishes before the screen
                // changes.
                animationBlink.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        Intent intent = new Intent(GlobalSearchNew.this, MapViewDetailActivityNew.class);
                        extras.putInt("term_id", items.get(position).getId());
                        extras.putString("term_name", items.get(position).getName());
                        extras.putString("table_name", items.get(position).getTableName());
                        extras.putString("catName", items.get(position).getCategory());
                        extras.putString("selected_subcat", items.get(position).getCategory());
                        extras.putBoolean("intent_from_search", true);
                        intent.putExtras(extras);
                        startActivity(intent);

                    }
                });
                v.startAnimation(animationBlink);
                // Returning here skips the PremiumActivity fallback below.
                return;
            }
        } else {
            // Map items open when any of is_premium_all, is_premium_place or the item's free flag
            // is true.
            if ("map_view".equalsIgnoreCase(items.get(position).getDetailViewType())) {
                if (prefs6.getBoolean("is_premium_all", false)
                        || prefs6.getBoolean("is_premium_place", false)
                        || items.get(position).isFree()) {
                    /* Apply Animation */
                    final Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
                    animationBlink.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            Intent intent = new Intent(GlobalSearchNew.this, MapViewDetailActivityNew.class);
                            extras.putInt("term_id", items.get(position).getId());
                            extras.putString("term_name", items.get(position).getName());
                            extras.putString("table_name", items.get(position).getTableName());
                            extras.putString("catName", items.get(position).getCategory());
                            extras.putString("selected_subcat", items.get(position).getCategory());
                            extras.putBoolean("intent_from_search", true);
                            intent.putExtras(extras);
                            startActivity(intent);

                        }
                    });
                    v.startAnimation(animationBlink);
                    return;
                }
            } else if ("list_view".equalsIgnoreCase(items.get(position).getDetailViewType())) {
                /* Apply Animation */
                final Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
                // List items open with no premium check.
                animationBlink.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        Intent intent = new Intent(GlobalSearchNew.this, ListViewDetailActivity.class);
                        extras.putInt("term_id", items.get(position).getId());
                        extras.putString("term_name", items.get(position).getName());
                        extras.putString("table_name", items.get(position).getTableName());
                        extras.putString("catName", items.get(position).getCategory());
                        extras.putString("selected_subcat", items.get(position).getCategory());
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                });
                v.startAnimation(animationBlink);
                return;
            } else if ("food_view".equalsIgnoreCase(items.get(position).getDetailViewType())) {
                // Recipe items need is_premium_all, is_premium_recipe or a free item.
                if (prefs6.getBoolean("is_premium_all", false)
                        || prefs6.getBoolean("is_premium_recipe", false)
                        || items.get(position).isFree()) {
                    /* Apply Animation */
                    final Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
                    animationBlink.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            Intent intent = new Intent(GlobalSearchNew.this, RecipeDetailViewActivity.class);
                            extras.putInt("term_id", items.get(position).getId());
                            extras.putString("term_name", items.get(position).getName());
                            extras.putString("table_name", items.get(position).getTableName());
                            extras.putString("catName", items.get(position).getCategory());
                            extras.putString("selected_subcat", items.get(position).getCategory());
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                    });
                    v.startAnimation(animationBlink);
                    return;
                }
            } else if ("route_view".equalsIgnoreCase(items.get(position).getDetailViewType())) {
                // Route items open only when AppUtils.checkNetworkAndToast returns true. They are
                // the only ones that also pass term_image.
                if (AppUtils.checkNetworkAndToast(this, Boolean.TRUE, null)) {
                    /* Apply Animation */
                    final Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
                    animationBlink.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            Intent intent = new Intent(GlobalSearchNew.this, RouteDetailViewActivity.class);
                            extras.putInt("term_id", items.get(position).getId());
                            extras.putString("term_name", items.get(position).getName());
                            extras.putString("table_name", items.get(position).getTableName());
                            extras.putString("catName", items.get(position).getCategory());
                            extras.putString("term_image", items.get(position).getImageName());
                            extras.putString("selected_subcat", items.get(position).getCategory());
                            intent.putExtras(extras);
                            startActivity(intent);

                        }
                    });
                    v.startAnimation(animationBlink);
                    return;
                }
                // A failed network check returns here, so route items never reach the premium
                // screen.
                return;
            } else {
                // Other view types open nothing
                return;
            }
        }


        /* Apply Animation */
        final Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        // Reached only when a premium check refused the item. itemClickBusy stays true until
        // onResume runs after returning.
        animationBlink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Intent intent = new Intent(GlobalSearchNew.this, PremiumActivity.class);
                startActivity(intent);
            }
        });
        v.startAnimation(animationBlink);
    }

    /**
     * Starts another page only with an empty query and BLINK_SECONDARY. After the first page it
     * continues while results holds at least OFFSET minus 1000 rows.
     */
    private void loadNextPage() {
        if (query == null || query.equalsIgnoreCase("")) {
            if (OFFSET == 0) {
                if (BundleConfig.BLINK_SECONDARY) {
                    loadMoreTask = new LoadMoreTask();
                    loadMoreTask.execute();
                }
            } else if (OFFSET != 0) {
                // Example with pageSize 5000: 5000 rows from the search plus 5000 from page 5000
                // make 10000 ≥ 4000, so page 10000 runs. If that page adds 300, 10300 ≥ 9000 and
                // page 15000 runs. If that one adds 0, 10300 < 14000 and the chain stops.
                if (results.size() >= OFFSET - 1000) {
                    if (BundleConfig.BLINK_SECONDARY) {
                        loadMoreTask = new LoadMoreTask();
                        loadMoreTask.execute();
                    }
                }
            }
        }
    }

    /**
     * Full search. doInBackground builds a list into found, and onPostExecute publishes it only if
     * this is still the current task.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        /**
         * False for the main query and set to true for the suggestion query that follows a small
         * result.
         */
        boolean suggestionmode = false;
        ArrayList<model.CategoryItem2> found;
        protected void onPreExecute() {
            super.onPreExecute();
            // The category spinner is disabled while a search runs and enabled again in
            // onPostExecute.
            binding.categorySpinner.setEnabled(false);
            OFFSET = 0;
            binding.searchProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The rewarded list is loaded on every run and passed to both queries.
            ArrayList<model.CategoryItem> rewardedIds = new GuideDatabase(true).getRewardedVideos();
            ArrayList<model.CategoryItem2> results = new ArrayList<>();
            OFFSET = 0;
            // BLINK_SECONDARY uses searchItems limited to pageSize rows. The other mode uses
            // searchAcrossTables, which also takes the subcategory.
            if (BundleConfig.BLINK_SECONDARY) {
                results = GuideDatabase.getInstance().searchItems(query, selectedCategory, suggestionmode, rewardedIds, pageSize);
            } else {
                results = GuideDatabase.getInstance().searchAcrossTables(query, selectedCategory, selectedSubCategory, false, rewardedIds);
            }
            // At most 15 results trigger a suggestion pass. Example: 3 matches and 10 suggestions,
            // two sharing a name with a match, give 3 rows, the header, then 8 suggestions.
            if (results.size() <= 15) {
                suggestionmode = true;
                ArrayList<model.CategoryItem2> suggestionResult = new ArrayList<>();
                if (BundleConfig.BLINK_SECONDARY) {
                    suggestionResult = GuideDatabase.getInstance().searchItems(query, selectedCategory, suggestionmode, rewardedIds, pageSize);
                } else {
                    suggestionResult = GuideDatabase.getInstance().searchAcrossTables(query, selectedCategory, selectedSubCategory, suggestionmode, rewardedIds);
                }
                // Header row whose name is the suggestion string. The click listener ignores rows
                // with that name.
                model.CategoryItem2 cat_edit = new model.CategoryItem2();
                cat_edit.setName(getString(R.string.suggestionString));
                for (int i = 0; i < results.size(); i++) {
                    for (int j = 0; j < suggestionResult.size(); j++) {
                        // Suggestions are matched to results by exact name equality.
                        if (suggestionResult.get(j).getName().equals(((model.CategoryItem2) results.get(i)).getName())) {
                            suggestionResult.remove(j);
                        }
                    }
                }
                if (suggestionResult == null || suggestionResult.size() == 0) {
                } else {
                    results.add(cat_edit);
                }
                // With no suggestions left, the header is not shown. An empty result turns it into
                // a single no_data_found row marked with setNoResult(true).
                if (suggestionResult == null || suggestionResult.size() == 0) {
                    results.remove(cat_edit);
                    if (results == null || results.size() == 0) {
                        cat_edit.setName(getString(R.string.no_data_found));
                        cat_edit.setNoResult(true);
                        results.add(cat_edit);
                    }
                }
                // Remaining suggestions follow the header.
                for (int k = 0; k < suggestionResult.size(); k++) {
                    results.add(suggestionResult.get(k));
                }
            }
            // The local results list here shadows the field. The field is written only in
            // onPostExecute on the main thread.
            found = results;
            return null;
        }

        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // Only the task stored in searchTask publishes; an earlier one that finishes late
            // returns here.
            if (this != searchTask) {
                return;
            }
            results = found;
            binding.searchProgress.setVisibility(View.GONE);

                if (results != null || results.size() > 0) {
                    System.out.println("Search LoadDataAsync : size : " + results.size());
                    binding.emptyView.setVisibility(View.GONE);
                    binding.resultList.setVisibility(View.VISIBLE);
                    // found is the same list object as results, so rows LoadMoreTask appends can
                    // be resolved by position. Header and no-data rows release the lock instead of
                    // opening anything.
                    EntityCardAdapter2.OnItemClickListener clickListener = (v, position) -> {
                        try {
                            if (!itemClickBusy
                                    && !getString(R.string.suggestionString).equals(found.get(position).getName())
                                    && !getString(R.string.no_data_found).equals(found.get(position).getName())) {
                                itemClickBusy = true;
                                openDetail(found, position, v);
                            } else {
                                itemClickBusy = false;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // A position outside the list is only logged and releases the click
                            // lock.
                            e.printStackTrace();
                            itemClickBusy = false;
                        }
                    };
                    // A new adapter and fast-scroller titles are bound to the list on each search.
                    binding.resultList.setHasFixedSize(true);
                    binding.resultList.setVisibility(View.VISIBLE);
                    resultsAdapter = new SearchResultAdapter(GlobalSearchNew.this, results, clickListener);
                    binding.fastScroller.setUpWithTitles(binding.resultList, results);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(GlobalSearchNew.this);
                    binding.resultList.setLayoutManager(layoutManager);
                    binding.resultList.setAdapter(resultsAdapter);
                    // Paging starts only in BLINK_SECONDARY mode and with a non-zero page size.
                    if (pageSize != 0) {
                        if (BundleConfig.BLINK_SECONDARY) {
                            loadNextPage();
                        }
                    }

                }
                // Re-enables the spinner disabled in onPreExecute.
                binding.categorySpinner.setEnabled(true);
        }
    }

    /**
     * Fetches one page at OFFSET. onPostExecute appends it to results and calls loadNextPage
     * again, which decides whether the chain goes on.
     */
    private class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        boolean suggestionmode = false;
        protected void onPreExecute() {
            super.onPreExecute();
            // OFFSET advances on the main thread before the query, so the first extra page after a
            // search starts at pageSize.
            OFFSET = OFFSET + pageSize;
            binding.loadMoreProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<model.CategoryItem> rewardedVideos = new GuideDatabase(true).getRewardedVideos();
            // suggestionmode stays false here, so pages always come from the main query.
            newResults = GuideDatabase.getInstance().searchPlaces(query, selectedCategory, suggestionmode, rewardedVideos, pageSize, OFFSET);
            // Duplicates by name are removed only while OFFSET is at most 2000. With pageSize 5000
            // the first page already starts at 5000, so pages are appended as fetched.
            if (OFFSET <= 2000) {
                for (int i = 0; i < results.size(); i++) {
                    for (int j = 0; j < newResults.size(); j++) {
                        if (((model.CategoryItem2) newResults.get(j)).getName().equals(((model.CategoryItem2) results.get(i)).getName())) {
                            newResults.remove(j);
                        }
                    }
                }
            }
            System.out.println("Search LoadDataAsync : entity search list size : Refresh : " + newResults.size());
            System.out.println("Search LoadDataAsync : entity search list size Offset : " + OFFSET);
            return null;
        }

        protected void onPostExecute(final Void result) {

            super.onPostExecute(result);
            binding.loadMoreProgress.setVisibility(View.GONE);

                if (newResults != null || newResults.size() > 0) {
                    // Rows are appended only while the query is still empty, so typing during a
                    // load stops the appends.
                    if (query == null || query.equalsIgnoreCase("")) {
                        for (int i = 0; i < newResults.size(); i++) {
                            results.add(newResults.get(i));
                        }
                        // The current adapter is told about the rows added to its list.
                        resultsAdapter.notifyDataSetChanged();
                        System.out.println("Search LoadDataAsync : size : post execute" + results.size());
                    }
                }
                // Called after every page, whether or not rows were added.
                loadNextPage();

        }
    }

    /**
     * With a search text present, back clears it and reruns the search. Otherwise the activity
     * closes, both tasks are cancelled and OFFSET is reset.
     */
    @Override
    public void onBackPressed() {
        if (query != null && !query.equalsIgnoreCase("")) {
            query = "";
            binding.searchView.setQuery("", false);
            binding.searchView.setIconified(false);
            binding.searchView.clearFocus();
            try {
                searchTask.cancel(true);
                loadMoreTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OFFSET = 0;
                    searchTask = new SearchTask();
                    searchTask.execute();
                }
            }, 100);
        } else {
            super.onBackPressed();
            try {
                searchTask.cancel(true);
                loadMoreTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OFFSET = 0;
        }
    }

    /**
     * Releases the click lock so rows can be opened again after returning from a detail or premium
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Double Click : Global Search : onResume");
        itemClickBusy = false;
    }
}
