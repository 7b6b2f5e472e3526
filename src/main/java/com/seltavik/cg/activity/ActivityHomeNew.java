/*
 * Builds the home screen from the guide database's home categories. The screen has a grid that can
 * be re-sorted between the guide's order and name order, an expandable drawer built from the same
 * categories plus fixed entries, a row of bottom menu buttons, and a one-time flyer over a
 * transparent overlay. Taps on grid cards and on drawer category rows both end in openCategory,
 * which picks a screen from a category's table name and detail view type. On a fresh start, a
 * notification's extras are routed to the matching detail screen. Back closes the drawer, then the
 * flyer, then opens an exit screen whose answer can finish the task.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import adapters.CategoryExpandableAdapter;
import adapters.EntityCardAdapter;
import app.binding.ActivityHomeBinding;
import app.content.GuideDatabase;
import contribute.ImagePackDownloadDialog;
import contribute.SocialBottomSheet;
import contribute.ThemeBottomSheet;
import model.CategoryItem;
import model.NavItem;

/**
 * Home screen: the category grid (popularity or alphabet order, fast scroller), the drawer and
 * bottom menus, the first-run flyer, Back through the exit screen, and a notification's item opened
 * on its detail screen.
 */
public class ActivityHomeNew extends NavigationDrawerActivity implements ThemeBottomSheet.ThemeSheetListener, SocialBottomSheet.SocialSheetListener {

    /** The news list shared with FlyerActivity; null until loaded. */
    public static ArrayList recentItems;

    /**
     * Request code that onActivityResult matches to recognise the exit screen's answer.
     */
    private static final int REQUEST_APP_EXIT = 4010;
    /**
     * Sorting modes passed to sortCategories; the mode also decides which of the two sorting
     * labels is marked.
     */
    private static final int SORT_POPULARITY = 0, SORT_ALPHABET = 1;

    private ActivityHomeBinding binding;
    /** Home categories in the guide's own order (sequence_id), which is the popularity order. */
    private ArrayList popularityOrder = new ArrayList();
    /**
     * The grid's current order, replaced by a fresh copy on each sort; the card click listener
     * reads it by position, so it must stay the list that was handed to the adapter.
     */
    private ArrayList categories = new ArrayList();
    /**
     * Number of grid columns; the card height is the screen width divided by it.
     */
    private int spanCount;
    /**
     * Top-level drawer rows in display order; rows keyed "grouping" are section headings.
     */
    private final List navGroups = new ArrayList();
    /**
     * Maps the single Places row to its child rows; only rows present here expand.
     */
    private final HashMap navChildren = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (ActivityHomeBinding) DataBindingUtil.setContentView(this, R.layout.activity_home_new);
        drawerToggleEnabled = true;
        isMainScreen = true;
        setupToolbar(false, binding.customToolbar);
        setupDrawer(true);
        setToolbarTitle(getString(R.string.app_name));

        // Loaded once; both the grid and the drawer are built from this list, so it must be set
        // before sortCategories and setupDrawerMenu run.
        popularityOrder = GuideDatabase.getInstance().getHomeGridCategories();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Uses 5 columns in landscape and 3 in portrait; the same flag also picks the flyer
        // container used below.
        spanCount = landscape ? 5 : 3;
        binding.homeRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        binding.popularitySortingLayout.setOnClickListener(v -> sortCategories(SORT_POPULARITY));
        binding.alphabetSortingLayout.setOnClickListener(v -> sortCategories(SORT_ALPHABET));
        // Shows the initial grid in the guide's order, which also marks the popularity label as
        // selected.
        sortCategories(SORT_POPULARITY);

        setupDrawerMenu();
        binding.menuUser.setOnClickListener(v -> startActivity(new Intent(this, UserActivity.class)));
        binding.menuContribute.setOnClickListener(v -> startActivity(new Intent(this, ContributionActivity.class)));
        binding.menuSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingsContactUsActivity.class)));
        binding.menuMoreApps.setOnClickListener(v -> startActivity(new Intent(this, CrousalActivityNew.class)));
        binding.nearby.setOnClickListener(v -> startActivity(new Intent(this, NearByActivity.class)));
        setupBannerAd();
        showFirstRunFlyer(landscape);
        // Runs only on a fresh start, so a recreated activity with saved state does not open the
        // notification's item a second time.
        if (savedInstanceState == null) openFromNotification(getIntent().getExtras());
    }

    /** Re-orders the grid (the guide's order, or by name) and marks the chosen sorting as selected. */
    private void sortCategories(int mode) {
        // Sorts a copy, so name order never reorders popularityOrder, which the popularity mode
        // and the drawer both read.
        categories = new ArrayList(popularityOrder);
        if (mode == SORT_ALPHABET) {
            // Sorts by name ignoring case; String.valueOf turns a null name into "null", which
            // sorts among the n's instead of throwing.
            Collections.sort(categories, (a, b) -> String.valueOf(((CategoryItem) a).getName())
                    .compareToIgnoreCase(String.valueOf(((CategoryItem) b).getName())));
        }
        markSorting(binding.popularitySortingLayout, binding.tvPopularity, mode == SORT_POPULARITY);
        markSorting(binding.alphabetSortingLayout, binding.tvAlphabet, mode == SORT_ALPHABET);
        // For example, a 1080-pixel-wide screen with 3 columns gives 1080 / 3 = 360-pixel cards.
        int cardHeight = getResources().getDisplayMetrics().widthPixels / spanCount;
        // A new adapter each time; the click lambda reads the categories field, which now holds
        // this sorted copy.
        binding.homeRecyclerView.setAdapter(new EntityCardAdapter(this, categories,
                (view, position) -> openCategory((CategoryItem) categories.get(position)), cardHeight, false, 1));
        // Removes every scroll listener on the grid before the fast scroller is set up again for
        // the new list.
        binding.homeRecyclerView.clearOnScrollListeners();
        binding.fastscroller.setUpWithSections(binding.homeRecyclerView, categories, false);
    }

    /**
     * Marks one sorting option: the selected state on its layout, and the highlight or normal text
     * colour on its label.
     */
    private void markSorting(View layout, TextView label, boolean selected) {
        layout.setSelected(selected);
        label.setTextColor(ContextCompat.getColor(this, selected ? R.color.home_sort_selected : R.color.text_color_black_white));
    }

    /** Opens a category's screen: its subcategories, its entities, or its own reading screen. */
    private void openCategory(CategoryItem item) {
        // Every screen opened from here receives the same three extras.
        Bundle extras = new Bundle();
        extras.putString("table_name", item.getTableName());
        extras.putString("catName", item.getName());
        extras.putString("detail_view_type", item.getDetailView());
        // String.valueOf keeps a null table name from throwing; it becomes "null" and matches none
        // of the names below.
        String table = String.valueOf(item.getTableName()).toLowerCase();
        String view = item.getDetailView();
        // With no detail view type, the table name decides between the fixed reading screens and
        // the city grid.
        if (view == null) {
            Class<?> reading = table.equals("fact") ? FactsActivity.class : table.equals("event") ? HistoricalEventsActivity.class
                    : table.equals("country_detail") ? OutlookActivity.class : table.equals("news") ? NewsActivityNew.class : null;
            if (reading == HistoricalEventsActivity.class) { // it shows the month it is handed: today's
                Calendar today = Calendar.getInstance();
                extras.putInt("day", today.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
                extras.putInt("month", today.get(Calendar.MONTH) + 1);
                extras.putInt("year", today.get(Calendar.YEAR));
            }
            if (reading != null) {
                startActivity(new Intent(this, reading).putExtras(extras));
                return;
            }
            // With a null view type, any table other than the reading ones and ed_city_master
            // starts no screen.
            if (table.equals("ed_city_master")) { // the cities: each city's place categories
                extras.putBoolean("fromCities", true);
                startActivity(new Intent(this, SubCatGridViewActivity.class).putExtras(extras));
            }
        } else if (view.equalsIgnoreCase("language_view")) {
            // Compared ignoring case; any other non-null view type, map_view included, goes to the
            // subcategory grid.
            startActivity(new Intent(this, LanguagesGridViewActivity.class).putExtras(extras));
        } else { // its subcategories (the entity grid reads a chosen subcategory)
            startActivity(new Intent(this, SubCatGridViewActivity.class).putExtras(extras));
        }
    }

    // ---- drawer ----

    private void setupDrawerMenu() {
        // The order of the adds below is the drawer's order: fixed top rows, one row per home
        // category, an optional news row, then the "you" and "share" sections.
        navGroups.add(new NavItem("home", getString(R.string.nav_home)));
        navGroups.add(new NavItem("search", getString(R.string.nav_search)));
        navGroups.add(new NavItem("grouping", getString(R.string.nav_group_explore)));
        // The Places row is created on the first map_view category only, so all such categories
        // collect under one expandable row placed where the first of them stood.
        NavItem places = null;
        for (Object o : popularityOrder) {
            CategoryItem item = (CategoryItem) o;
            if ("map_view".equalsIgnoreCase(item.getDetailView())) {
                if (places == null) {
                    places = new NavItem("Places", getString(R.string.nav_places));
                    navGroups.add(places);
                    navChildren.put(places, new ArrayList());
                }
                ((List) navChildren.get(places)).add(new NavItem(item.getTableName(), item.getName()));
            } else {
                // Every other category gets a drawer key, which onDrawerItem maps back to the
                // category.
                navGroups.add(new NavItem(drawerKey(item.getTableName()), item.getName()));
            }
        }
        // Adds the news row only when the guide has a display name for the news category; its key
        // "News" is handled before the category lookup.
        if (GuideDatabase.getInstance().getCategoryNameToShow("news").length() > 0) {
            navGroups.add(new NavItem("News", getString(R.string.nav_news)));
        }
        navGroups.add(new NavItem("grouping", getString(R.string.nav_group_you)));
        navGroups.add(new NavItem("eduBank", getString(R.string.nav_favourites)));
        navGroups.add(new NavItem("reviews", getString(R.string.nav_reviews)));
        navGroups.add(new NavItem("contribute", getString(R.string.nav_contribute)));
        navGroups.add(new NavItem("go_offline", getString(R.string.nav_go_offline)));
        navGroups.add(new NavItem("go_premium", getString(R.string.nav_premium)));
        navGroups.add(new NavItem("setting", getString(R.string.nav_settings)));
        navGroups.add(new NavItem("theme", getString(R.string.nav_theme)));
        navGroups.add(new NavItem("get_in_touch", getString(R.string.nav_get_in_touch)));
        navGroups.add(new NavItem("grouping", getString(R.string.nav_group_share)));
        navGroups.add(new NavItem("share_app", getString(R.string.nav_share)));
        navGroups.add(new NavItem("rate_app", getString(R.string.nav_rate)));
        navGroups.add(new NavItem("moreApps", getString(R.string.nav_more_apps)));
        // Adds sign-out only when currentUser, an inherited field read once while the menu is
        // built, is set.
        if (currentUser != null) navGroups.add(new NavItem("sign_out", getString(R.string.nav_sign_out)));

        ExpandableListView list = binding.expandableListView;
        list.setDivider(null); // the rows draw their own dividers
        list.setAdapter(new CategoryExpandableAdapter(this, navGroups, navChildren));
        // Returning false lets the list expand or collapse the row; returning true consumes the
        // click.
        list.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            NavItem item = (NavItem) navGroups.get(groupPosition);
            if (navChildren.containsKey(item)) return false; // expands
            // Headings do nothing: the click is consumed and the drawer stays open.
            if (item.key.equals("grouping")) return true;
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            onDrawerItem(item.key);
            return true;
        });
        list.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            // Children exist only under the Places row, and their keys are table names, which the
            // category lookup in onDrawerItem matches directly.
            onDrawerItem(((NavItem) ((List) navChildren.get(navGroups.get(groupPosition))).get(childPosition)).key);
            return true;
        });
    }

    /** The drawer's key of a category table (the icon the drawer shows is chosen by it). */
    private static String drawerKey(String table) {
        // Maps five known tables to fixed keys; for example, "Recipes" lower-cases to "recipes"
        // and gives "cc". Any other name is returned as given, not lower-cased.
        switch (String.valueOf(table).toLowerCase()) {
            case "recipes": return "cc";
            case "fact": return "Facts";
            case "event": return "Events";
            case "country_detail": return "Outlook";
            case "news": return "News";
            default: return table;
        }
    }

    /**
     * The switch handles the fixed keys; any other key falls through to a search for the category
     * whose table name or drawer key equals it.
     */
    private void onDrawerItem(String key) {
        switch (key) {
            // Already on home, and the drawer has already been closed by the caller.
            case "home": return;
            case "search": startActivity(new Intent(this, GlobalSearchNew.class)); return;
            case "eduBank": openFavourites(); return;
            case "reviews": startActivity(new Intent(this, UserActivity.class)); return;
            case "contribute": startActivity(new Intent(this, ContributionActivity.class)); return;
            // This dialog is shown through the platform fragment manager, while the two bottom
            // sheets below use the support one.
            case "go_offline": new ImagePackDownloadDialog().show(getFragmentManager(), "go_offline"); return;
            case "go_premium": startActivity(new Intent(this, PremiumActivity.class)); return;
            case "setting": startActivity(new Intent(this, SettingsContactUsActivity.class)); return;
            case "theme": new ThemeBottomSheet().show(getSupportFragmentManager(), "theme"); return;
            case "get_in_touch": new SocialBottomSheet().show(getSupportFragmentManager(), "get_in_touch"); return;
            case "moreApps": startActivity(new Intent(this, CrousalActivityNew.class)); return;
            case "share_app":
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, getPackageName()));
                startActivity(Intent.createChooser(share, getString(R.string.nav_share)));
                return;
            case "rate_app":
                // Tries the store app's scheme first and falls back to the store's web page for
                // the same package; if neither resolves, nothing is started.
                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                if (rate.resolveActivity(getPackageManager()) == null) {
                    rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                if (rate.resolveActivity(getPackageManager()) != null) startActivity(rate);
                return;
            case "sign_out":
                // A guest gets the guest dialog instead of the sign-out one.
                if (currentUser != null && currentUser.isAnonymous()) showGuestDialog();
                else showSignOutDialog();
                return;
            case "News":
                Bundle news = new Bundle();
                news.putString("catName", getString(R.string.nav_news));
                startActivity(new Intent(this, NewsActivityNew.class).putExtras(news));
                return;
        }
        // For example, the key "Facts" matches a category with table "fact" through drawerKey, and
        // a Places child's key matches its table name directly.
        for (Object o : popularityOrder) {
            CategoryItem item = (CategoryItem) o;
            if (key.equals(item.getTableName()) || key.equals(drawerKey(item.getTableName()))) {
                openCategory(item);
                return;
            }
        }
    }

    // ---- first-run flyer ----

    /** Shown until it is tapped once ("firstTimeText", which the home flyer screen clears too). */
    private void showFirstRunFlyer(boolean landscape) {
        // The flag defaults to true, so the flyer keeps showing until a dismissal stores false.
        if (!prefs.getBoolean("firstTimeText", true)) return;
        // Landscape and portrait each have their own flyer container.
        LinearLayout flyer = landscape ? binding.flyerOrientation : binding.flyerFirstTime;
        // Adds the text only to an empty container, so another call does not stack a second text
        // view.
        if (flyer.getChildCount() == 0) {
            TextView text = new TextView(this);
            // 24 dp converted to pixels; on a density of 2.0 this is 48.
            int pad = (int) (24 * getResources().getDisplayMetrics().density);
            text.setText(R.string.home_flyer_text);
            text.setTextColor(ContextCompat.getColor(this, R.color.white));
            text.setTextSize(20);
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad, pad, pad, pad);
            flyer.setGravity(Gravity.CENTER);
            flyer.addView(text);
        }
        binding.transparentView.setVisibility(View.VISIBLE);
        flyer.setVisibility(View.VISIBLE);
        // Tapping either the flyer or the overlay hides both and stores the flag; onBackPressed
        // reaches this same listener through the overlay.
        View.OnClickListener dismiss = v -> {
            prefsEditor.putBoolean("firstTimeText", false).apply();
            flyer.setVisibility(View.GONE);
            binding.transparentView.setVisibility(View.GONE);
        };
        flyer.setOnClickListener(dismiss);
        binding.transparentView.setOnClickListener(dismiss);
    }

    // ---- notifications ----

    /** A push or word-of-the-day notification names an item (term_id, table_name): open its detail screen. */
    private void openFromNotification(Bundle extras) {
        // Acts only on extras flagged as coming from a push or from the word of the day.
        if (extras == null || !(extras.getBoolean("intentFromGcm") || extras.getBoolean("intent_from_termofday"))) return;
        // Cleared before the checks below, so it is reset even when the item cannot be opened.
        prefsEditor.putBoolean("intent_from_termofday_preference", false).apply();
        // term_id may arrive as a string or a number, so it is read as an object and parsed from
        // its text; for example, " 42" becomes 42, and an id that fails to parse opens nothing.
        Object id = extras.get("term_id");
        String table = extras.getString("table_name");
        if (id == null || table == null) return;
        // Copies all the notification's extras, with term_id then replaced by its int form.
        Bundle detail = new Bundle(extras);
        try {
            detail.putInt("term_id", Integer.parseInt(String.valueOf(id).trim()));
        } catch (NumberFormatException e) {
            return;
        }
        String view = extras.getString("detail_view_type");
        // A missing or empty view type falls back to the one the guide stores for the table.
        if (view == null || view.length() == 0) view = GuideDatabase.getInstance().getFlagDetailView(table);
        detail.putString("detail_view_type", view);
        // Only food_view, map_view, list_view and route_view open a screen; any other view type is
        // ignored.
        if ("food_view".equalsIgnoreCase(view)) {
            startActivity(new Intent(this, RecipeDetailViewActivity.class).putExtras(detail));
            return;
        }
        if ("map_view".equalsIgnoreCase(view) || "list_view".equalsIgnoreCase(view)) {
            startActivity(new Intent(this, "map_view".equalsIgnoreCase(view) ? MapViewDetailActivityNew.class
                    : ListViewDetailActivity.class).putExtras(detail));
            return;
        }
        if ("route_view".equalsIgnoreCase(view)) startActivity(new Intent(this, RouteDetailViewActivity.class).putExtras(detail));
    }

    /** The favourites of one category (chosen when there are several) in the entity grid. */
    private void openFavourites() {
        // The favourites' tables come from a GuideDatabase constructed with true, while their
        // display names and view types come from the shared instance.
        ArrayList tables = new GuideDatabase(true).getFavoriteTableNames();
        if (tables.isEmpty()) {
            Toast.makeText(this, R.string.no_favourites, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[tables.size()];
        // Display names for the picker, kept index-aligned with tables so that one index selects
        // both.
        for (int i = 0; i < names.length; i++) names[i] = GuideDatabase.getInstance().getCategoryNameToShow((String) tables.get(i));
        DialogInterface.OnClickListener open = (dialog, which) -> {
            String table = (String) tables.get(which);
            startActivity(new Intent(this, EntityGridViewActivity.class).putExtra("fromfavorites", true)
                    .putExtra("table_name", table).putExtra("catName", names[which])
                    .putExtra("detail_view_type", GuideDatabase.getInstance().getFlagDetailView(table)));
        };
        // A single table opens at once with index 0 and no dialog; several tables show a picker
        // first.
        if (names.length == 1) open.onClick(null, 0);
        else new AlertDialog.Builder(this).setTitle(R.string.nav_favourites).setItems(names, open).show();
    }

    // ---- back ----

    @Override
    public void onBackPressed() {
        // Each press handles one layer: first the open drawer, then the visible flyer overlay,
        // then the exit screen.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (binding.transparentView.getVisibility() == View.VISIBLE) {
            // performClick runs the overlay's dismiss listener, which also stores that the flyer
            // was seen.
            binding.transparentView.performClick();
        } else {
            startActivityForResult(new Intent(this, AppExitActivity.class), REQUEST_APP_EXIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this activity and those below it in the task only when the exit screen returned
        // is_to_app_exit as true; otherwise the home screen stays.
        if (requestCode == REQUEST_APP_EXIT && data != null && data.getBooleanExtra("is_to_app_exit", false)) {
            finishAffinity();
        }
    }
}
