package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import model.CategoryItem;
import model.CategoryItem2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GuideDatabase on the data that the build ships. */
@RunWith(RobolectricTestRunner.class)
public class GuideDatabaseTest {
    private Context context;
    private GuideDatabase db;

    @Before
    public void setUp() throws Exception {
        context = ShippedData.install();
        db = GuideDatabase.getInstance();
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            names.add(o instanceof CategoryItem ? ((CategoryItem) o).getName() : ((CategoryItem2) o).getName());
        }
        return names;
    }

    @Test
    public void homeCategoriesAreTheShownRowsInSequence() {
        List<String> home = names(db.getHomeGridCategories());
        assertEquals("Art & History Aficionados", home.get(0));
        assertTrue(home.contains("Cuisine"));
        assertFalse(home.contains("Cities"));        // city master is not a home tile
        assertFalse(home.contains("What's News"));   // nor is the news category
        assertFalse(home.contains("Places"));        // show_on_home = 0
    }

    @Test
    public void placesOfACategorySortByRankOrNameAndMatchWordStarts() {
        assertEquals(List.of("Skopje Fortress", "Samuel's Fortress"),
                names(db.queryPlacesByCategory("fortress", "North Macedonia", null, 0)));
        assertEquals(List.of("Samuel's Fortress", "Skopje Fortress"),
                names(db.queryPlacesByCategory("Fortress", "north macedonia", null, 1)));
        assertEquals(List.of("Skopje Fortress"), names(db.queryPlacesByCategory("Fortress", "North Macedonia", "sko", 0)));
        assertTrue(db.queryPlacesByCategory("Fortress", "North Macedonia", "kopje", 0).isEmpty());
    }

    @Test
    public void placeDetailsPairLabelsFromCategoryColumnsWithValues() {
        ArrayList<CategoryItem2> details = db.getPlaceDetails(103);
        assertEquals(1, details.size());
        CategoryItem2 place = details.get(0);
        assertEquals("Museum of the Macedonian Struggle", place.getName());
        assertEquals(41.9993, place.getLatitude(), 1e-6);
        assertEquals(List.of("Description", "Address", "Opening Hours", "Entry Fee"), place.getFieldNames());
        assertEquals("300 MKD", place.getFieldValues().get(3));
    }

    @Test
    public void searchFindsByNameAndBySound() {
        assertEquals(List.of("Stone Bridge"), names(db.searchItems("Bridge", "All", false, null, 0)));
        assertTrue(db.searchItems("Brydge", "All", false, null, 0).isEmpty());
        assertEquals(List.of("Stone Bridge"), names(db.searchItems("Brydge", "All", true, null, 0)));
    }

    @Test
    public void nearbyKeepsPlacesInsideTheBoxByRank() {
        ArrayList<CategoryItem> tables = new ArrayList<>();
        for (String t : new String[] {"heritage", "religious", "nature"}) tables.add(new CategoryItem(t, t));
        List<String> skopje = names(db.getNearbyPlaces(tables, 42.1f, 41.9f, 21.5f, 21.3f));
        assertEquals("Skopje Fortress", skopje.get(0));
        assertTrue(skopje.contains("Stone Bridge"));
        assertFalse(skopje.contains("Samuel's Fortress")); // Ohrid lies outside the box
    }

    @Test
    public void favouritesAreAddedListedAndRemovedInUserDb() {
        GuideDatabase user = new GuideDatabase(true);
        user.addEntityToFavorites(101, "Skopje Fortress", "skopje_fortress.png", "heritage", "Fortress", "map_view", 0);
        assertTrue(user.isFavorite(101, "heritage"));
        assertEquals(101, ((CategoryItem2) user.getAllFavorites().get(0)).getId());
        user.deleteFavorite(101, "Heritage");
        assertFalse(user.isFavorite(101, "heritage"));
        assertTrue(user.getAllFavorites().isEmpty());
    }

    @Test
    public void lockedItemsOpenOnlyByFreeFlagOrTheMatchingPremium() {
        assertFalse(db.isLocked(context, 101, "heritage", "map_view"));
        assertTrue(db.isLocked(context, 103, "heritage", "map_view"));
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_recipe", true).apply();
        assertTrue(db.isLocked(context, 103, "heritage", "map_view"));
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_place", true).apply();
        assertFalse(db.isLocked(context, 103, "heritage", "map_view"));
    }

    @Test
    public void rewardedUnlockLastsOneHour() throws Exception {
        GuideDatabase user = new GuideDatabase(true);
        ArrayList<CategoryItem> categories = new ArrayList<>();
        categories.add(new CategoryItem("Fauna", "animal"));
        categories.add(new CategoryItem("Flora", "flora"));
        user.saveRewardedVideos(categories);
        long now = System.currentTimeMillis();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(AppConfig.b + "user.db", null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("update rewarded_video set added_date = ? where table_name = ?", new Object[] {now - 1800000L, "animal"});
        raw.execSQL("update rewarded_video set added_date = ? where table_name = ?", new Object[] {now - 7200000L, "flora"});
        raw.close();
        Field valid = CategoryItem.class.getDeclaredField("valid");
        valid.setAccessible(true);
        ArrayList<?> rewarded = user.getRewardedVideos();
        assertEquals(2, rewarded.size());
        for (Object o : rewarded) {
            CategoryItem item = (CategoryItem) o;
            assertEquals(item.getTableName(), "animal".equals(item.getTableName()), valid.getBoolean(item));
        }
        assertEquals(String.valueOf(now - 1800000L), user.getAddedDate("Animal"));
    }
}
