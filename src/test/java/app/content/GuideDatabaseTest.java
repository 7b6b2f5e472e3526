/*
 * Checks GuideDatabase against the databases the build ships, under Robolectric. Every test starts
 * from a fresh copy, because setUp extracts the assets again and clears the singleton before
 * getInstance opens it. The tests cover place queries by category, the lock rule for premium items
 * and how a user's reviews are stored.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.CategoryItem;
import model.CategoryItem2;
import model.Review;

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

    /**
     * Reads names from a list holding CategoryItem or CategoryItem2 elements; any other element
     * type throws ClassCastException.
     */
    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            names.add(o instanceof CategoryItem ? ((CategoryItem) o).getName() : ((CategoryItem2) o).getName());
        }
        return names;
    }

    @Test
    public void placesOfACategorySortByRankOrNameAndMatchWordStarts() {
        // Sort key 0 puts Skopje Fortress first, while key 1 gives name order with Samuel's before
        // Skopje; the category and country match whatever their case.
        assertEquals(List.of("Skopje Fortress", "Samuel's Fortress"),
                names(db.queryPlacesByCategory("fortress", "North Macedonia", null, 0)));
        assertEquals(List.of("Samuel's Fortress", "Skopje Fortress"),
                names(db.queryPlacesByCategory("Fortress", "north macedonia", null, 1)));
        // The search text has to match the start of a word: "sko" finds Skopje, but "kopje" finds
        // nothing.
        assertEquals(List.of("Skopje Fortress"), names(db.queryPlacesByCategory("Fortress", "North Macedonia", "sko", 0)));
        assertTrue(db.queryPlacesByCategory("Fortress", "North Macedonia", "kopje", 0).isEmpty());
    }

    @Test
    public void lockedItemsOpenOnlyByFreeFlagOrTheMatchingPremium() {
        // Item 101 is open. Item 103 stays locked while only the recipe premium flag is set in
        // myPref, and it opens once the place flag is set too.
        assertFalse(db.isLocked(context, 101, "heritage", "map_view"));
        assertTrue(db.isLocked(context, 103, "heritage", "map_view"));
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_recipe", true).apply();
        assertTrue(db.isLocked(context, 103, "heritage", "map_view"));
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_place", true).apply();
        assertFalse(db.isLocked(context, 103, "heritage", "map_view"));
    }

    /**
     * Every review gets item 101 and one fixed timestamp, so only the user, rating and text differ
     * between them.
     */
    private static Review review(String userId, String rating, String text) {
        Review review = new Review();
        review.setTermId(101);
        review.setUserId(userId);
        review.setRating(rating);
        review.setFeedback(text);
        review.setTimestamp("2024-05-01 10:00:00");
        return review;
    }

    @Test
    public void aUsersReviewReplacesOnlyItsOwnReviewOfThePlace() {
        GuideDatabase user = new GuideDatabase(true);
        user.saveUserFeedback(review("ana", "4.0", "Great views"));
        user.saveUserFeedback(review("bob", "2.0", "Too steep"));
        // ana's second review replaces her first rather than adding a row; bob's stays, and the
        // list keeps ana ahead of bob.
        user.saveUserFeedback(review("ana", "5.0", "Best at sunset"));
        List<String> reviews = new ArrayList<>();
        for (Review r : user.getEntityFeedback(101)) reviews.add(r.getUserId() + ": " + r.getFeedback());
        assertEquals(List.of("ana: Best at sunset", "bob: Too steep"), reviews);
    }
}
