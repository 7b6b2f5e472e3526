/*
 * Drives the app's browsing screens under Robolectric from the home screen, by tapping words or
 * view ids through Screens. Each test reinstalls the shipped data and signs in anonymously first.
 * The tests then check what the subcategory list, the entity grid, the place and plant details,
 * the search, the review screen and favourites show, and what they write to the user database, the
 * content database or Firestore. Some tests change state first, by editing the content database,
 * signing out or seeding a preference counter, and then walk the screens again to see the effect.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.macedonia.R;

import app.content.GuideDatabase;
import app.content.ShippedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import start.Screens;

/** Browsing from the home screen: subcategories, the entity grid, place and text details, search, reviews, favourites. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. Signing in here gives the review test a uid to write under; the test
     * for others' reviews signs out again.
     */
    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        ShippedData.install();
        Screens.network(true);
        FirebaseAuth.getInstance().signInAnonymously();
    }

    /** From the home screen, taps each word in turn on the screen the previous tap opened. */
    private Activity walk(String... words) throws Exception {
        // A word starting with "@" names a view id to tap, such as "@write_review"; any other word
        // is visible text to tap.
        return Screens.walk(new Intent(app, ActivityHomeNew.class), words);
    }

    /**
     * Joins the detail list's group labels, each followed by a comma, so six groups read
     * "Description,Address,…,Category,".
     */
    private static String groups(Activity detail) {
        ExpandableListAdapter list = ((ExpandableListView) detail.findViewById(R.id.termDetaillist)).getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getGroupCount(); i++) sb.append(list.getGroup(i)).append(',');
        return sb.toString();
    }

    /**
     * The copy of the review kept in the user's own collection, keyed like the item key in
     * ReviewViewModel: table "heritage" and id 101 give "heritage_101".
     */
    private static DocumentSnapshot review(String uid) {
        return FirebaseFirestore.getInstance().document("user_contribution/places/user_collection/" + uid
                + "/review_collection/heritage_101").get().getResult();
    }

    @Test
    public void categoryTapShowsItsSubcategories() throws Exception {
        Activity subcategories = walk("Art");
        assertTrue(subcategories instanceof SubCatGridViewActivity);
        String text = Screens.visibleText(subcategories);
        // Under its heading the Art category lists its four subcategories in name order.
        assertTrue(text, text.contains("Art & History Aficionados\nArchaeological Site\nFortress\nMonument\nMuseum"));
    }

    @Test
    public void entityGridSortsAndFiltersByName() throws Exception {
        Activity grid = walk("Art", "Monument");
        String text = Screens.visibleText(grid);
        // In the default order Stone Bridge, with its "New" line under it, comes before Bitola
        // Clock Tower.
        assertTrue(text, text.contains("Stone Bridge\nNew\nBitola Clock Tower\nAdd"));
        assertTrue(Screens.visibleText(grid), Screens.tap(grid, "@btnSorting"));
        assertTrue(Screens.visibleText(grid), Screens.tap(grid, "A–Z"));
        // Sorting A–Z moves Bitola Clock Tower ahead of Stone Bridge.
        assertTrue(Screens.visibleText(grid).contains("Bitola Clock Tower\nStone Bridge\nNew\nAdd"));
        ((android.widget.SearchView) grid.findViewById(R.id.searchView)).setQuery("bridge", false);
        // The search filter shows only after the queued work has run.
        Screens.settle();
        text = Screens.visibleText(grid);
        assertTrue(text, text.contains("Stone Bridge\nNew\nAdd") && !text.contains("Bitola"));
    }

    @Test
    @Config(qualifiers = "h800dp") // the drawer's favourites entry on screen
    public void placeDetailShowsItsColumnsAndTogglesTheFavourite() throws Exception {
        Activity detail = walk("Art", "Fortress", "Skopje");
        assertTrue(detail instanceof MapViewDetailActivityNew);
        // The place detail lists these six groups, in this order, for a heritage place.
        assertEquals("Description,Address,Opening Hours,Entry Fee,City,Category,", groups(detail));
        assertTrue(Screens.visibleText(detail).contains("Skopje Fortress\nDescription\nMedieval fortress"));
        assertTrue(Screens.tap(detail, "@iv_eduBank"));
        // A fresh GuideDatabase built with true reads the favourite back, which proves the tap
        // stored it rather than only changing the icon.
        assertTrue(new GuideDatabase(true).isFavorite(101, "heritage"));
        Activity favourites = walk("Favourites");
        assertTrue(favourites instanceof EntityGridViewActivity);
        assertTrue(Screens.visibleText(favourites).contains("Skopje Fortress"));
        // Tapping the icon on the same detail screen again removes the favourite.
        assertTrue(Screens.tap(detail, "@iv_eduBank"));
        assertFalse(new GuideDatabase(true).isFavorite(101, "heritage"));
    }

    @Test
    public void aDescriptionInParagraphsShowsEachParagraph() throws Exception {
        // Edits the extracted content database file directly; resetStatics then drops the cached
        // handle, so the next screen reads the edited row.
        SQLiteDatabase content = SQLiteDatabase.openDatabase(GuideDatabase.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        content.execSQL("update heritage set description = 'Medieval<<>> fortress above the Vardar~~~~Views<<>> over the city' where id = 101");
        content.close();
        ShippedData.resetStatics();
        String text = Screens.visibleText(walk("Art", "Fortress", "Skopje"));
        // The "<<>>" markers disappear from the shown text, and "~~~~" splits the description into
        // the two paragraphs checked here.
        assertTrue(text, text.contains("Medieval fortress above the Vardar") && text.contains("Views over the city"));
    }

    @Test
    public void placeMapShowsNearbyPlacesAndOpensATappedOne() throws Exception {
        Activity detail = walk("Art", "Fortress", "Skopje");
        // A one-element array lets the async callback hand out the map; it is only set after
        // settle runs the pending work.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        Screens.settle();
        Marker bridge = null;
        for (Marker m : map[0].getMarkers()) if ("Stone Bridge".equals(m.getTitle())) bridge = m;
        // The detail map opens at zoom level 15.
        assertEquals(15f, map[0].getCameraPosition().zoom, 0);
        map[0].performMarkerClick(bridge); // the collapsed map only expands
        assertEquals(null, map[0].getShownInfoWindow());
        // The second click, now on the expanded map, opens the marker's info window.
        map[0].performMarkerClick(bridge);
        assertEquals("Stone Bridge", ((TextView) bridge.getInfoWindowView().findViewById(R.id.title)).getText().toString());
        map[0].performInfoWindowClick(bridge);
        // Clicking the info window loads Stone Bridge into the same detail activity instead of
        // starting a new one.
        assertEquals("Stone Bridge", ((TextView) detail.findViewById(R.id.tv_entity_name)).getText().toString());
        // the category filter of the expanded map: Art & History unticked, its other places leave the map
        assertTrue(Screens.tap(detail, "@createEt"));
        ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Clicks every popup row whose title starts with "Art", which unticks that category.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString().startsWith("Art")) rows.getChildAt(i).performClick();
        }
        Screens.settle();
        String titles = "";
        for (Marker m : map[0].getMarkers()) titles += m.getTitle() + ",";
        // Stone Bridge, now the shown place, keeps its marker, and Mustafa Pasha Mosque stays,
        // while Skopje Fortress leaves the map.
        assertTrue(titles, titles.contains("Stone Bridge,") && titles.contains("Mustafa Pasha Mosque") && !titles.contains("Skopje Fortress"));
    }

    @Test
    public void plantOpensItsTextDetail() throws Exception {
        Activity detail = walk("Flora", "Tree", "Molika");
        assertTrue(detail instanceof ListViewDetailActivity);
        String text = Screens.visibleText(detail);
        assertTrue(text, text.contains("Molika Pine") && text.contains("Scientific Name"));
    }

    @Test
    public void searchFindsByNameAndBySound() throws Exception {
        Activity search = walk("Search");
        assertTrue(search instanceof GlobalSearchNew);
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("Fortress", false);
        Screens.settle();
        String text = Screens.visibleText(search);
        assertTrue(text, text.contains("Samuel's Fortress") && text.contains("Skopje Fortress"));
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("Scopje", false);
        Screens.settle();
        text = Screens.visibleText(search);
        // A misspelt name gets a "Did you mean" suggestion of the closest place.
        assertTrue(text, text.contains("Did you mean\nSkopje Fortress"));
        // a locked place asks for premium instead of opening
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("Heraclea", false);
        Screens.settle();
        assertTrue(Screens.tap(search, "Lyncestis"));
        // Tapping a locked result starts PremiumActivity instead of the place's detail.
        assertEquals(PremiumActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewIsWrittenEditedAndDeleted() throws Exception {
        Activity feedback = walk("Art", "Fortress", "Skopje", "@write_review");
        assertTrue(feedback instanceof UserFeedbackActivity);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Without a rating the submit is refused with a toast, and nothing reaches Firestore.
        assertTrue(Screens.tap(feedback, "@submit")); // no rating yet: refused
        assertEquals(app.getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(review(uid).exists());
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("Great views");
        assertTrue(Screens.tap(feedback, "@submit"));
        assertEquals("Great views", review(uid).getString("entity_feedback"));
        assertTrue(Screens.tap(feedback, "@edit_review"));
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(2);
        assertTrue(Screens.tap(feedback, "@submit"));
        // The rating is stored as a number, so it is read through Number and compared as 2.0.
        assertEquals(2.0, ((Number) review(uid).get("entity_rating")).doubleValue(), 0);
        assertTrue(Screens.tap(feedback, "@delete_review"));
        assertFalse(review(uid).exists());
        // Deleting the review also closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void othersReviewsShowWithNobodySignedIn() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // Writes another user's review into the item collection that ReviewViewModel reads, since
        // the signed-out screen can only show others' reviews.
        FirebaseFirestore.getInstance().document("user_contribution/places/entity_collection/heritage_101/user_list/u2")
                .set(java.util.Map.of("user_id", "u2", "user_name", "Ana", "entity_rating", 5.0, "entity_feedback", "Lovely walls",
                        "entity_rate_timeStamp", "2024-05-01 10:00:00"));
        Activity feedback = Screens.open(new Intent(app, UserFeedbackActivity.class).putExtra("term_id", 101)
                .putExtra("term_name", "Skopje Fortress").putExtra("table_name", "heritage").putExtra("detail_view_type", "map_view"));
        String text = Screens.visibleText(feedback);
        // The review shows the name, then the timestamp, then the text.
        assertTrue(text, text.contains("Ana\n2024-05-01 10:00:00\nLovely walls"));
    }

    @Test
    public void exitInterstitialComesAfterFiveVisitsAndLeavesOnce() throws Exception {
        Activity subcategories = walk("Art");
        // Five back presses count visits up to the fifth, which shows the interstitial and sets
        // the counter back to 0.
        for (int i = 0; i < 5; i++) subcategories.onBackPressed(); // the fifth shows the interstitial
        assertEquals(0, app.getSharedPreferences("myPref", Context.MODE_PRIVATE).getInt("subcatInterstitial", -1));
        // Seeding the counter at 4 makes the next visit the fifth, so the ad shows on arrival, the
        // screen finishes and the counter is 0 again.
        app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putInt("subcatInterstitial", 4).apply();
        assertTrue(walk("Art").isFinishing()); // the count read back: the ad shows and the screen closes
        assertEquals(0, app.getSharedPreferences("myPref", Context.MODE_PRIVATE).getInt("subcatInterstitial", -1));
    }
}
