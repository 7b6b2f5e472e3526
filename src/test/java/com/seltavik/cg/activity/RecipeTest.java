/*
 * Robolectric tests of the recipe screens. They cover the recipe detail with a review seeded into
 * Firestore and its favourite toggle, the food detail's two-page pager, and the nutrient values
 * screen, both for a recipe with nutrient rows and for one without. setUp installs the local
 * server and shipped data and signs out, and recipe() opens a detail for a term id and name.
 * Assertions match visible text, where views are joined by newlines and ingredient names keep a
 * trailing space.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.macedonia.R;

import app.content.GuideDatabase;
import app.content.ShippedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;
import start.Screens;

/** Recipe detail, food detail and nutrient values on the shipped recipe rows. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        Screens.network(true);
        ShippedData.install();
        FirebaseAuth.getInstance().signOut();
    }

    /** The recipe detail as a food_view tile opens it. */
    private Activity recipe(int id, String name) throws Exception {
        return Screens.open(new Intent(app, RecipeDetailViewActivity.class).putExtra("term_id", id)
                .putExtra("term_name", name).putExtra("table_name", "recipes").putExtra("detail_view_type", "food_view"));
    }

    @Test
    public void recipeDetailShowsTheRecipeItsIngredientsAndLatestReviewAndTogglesTheFavourite() throws Exception {
        // The test expects the reviewer name, timestamp and feedback from these fields to appear
        // in that order on the detail screen.
        Map<String, Object> review = new HashMap<>();
        review.put("user_id", "u1");
        review.put("user_name", "Ana");
        review.put("entity_rating", "5");
        review.put("entity_feedback", "Just like at home");
        review.put("entity_rate_timeStamp", "2026-12-01 10:00");
        // The document sits under recipes_401, matching term 401 in the recipes table, which is
        // the recipe opened next.
        FirebaseFirestore.getInstance().document("user_contribution/food/entity_collection/recipes_401/user_list/u1").set(review);
        Activity detail = recipe(401, "Tavče Gravče");
        String text = Screens.visibleText(detail);
        assertTrue(text, text.contains("Ana\n2026-12-01 10:00\nJust like at home"));
        assertTrue(text, text.contains("Beans baked in a clay pot") && text.contains("White Beans \n500 g")
                && text.contains("Paprika \n1 tsp"));
        // Two clicks toggle the favourite: the first stores recipe 401 in the user database and
        // the second removes it, and each check reads through a new GuideDatabase.
        detail.findViewById(R.id.favourite_button).performClick();
        assertTrue(new GuideDatabase(true).isFavorite(401, "recipes"));
        detail.findViewById(R.id.favourite_button).performClick();
        assertFalse(new GuideDatabase(true).isFavorite(401, "recipes"));
    }

    @Test
    public void foodDetailPagesTheIngredientsAndTheMethod() throws Exception {
        Activity food = Screens.open(new Intent(app, FoodDetailViewActivity.class).putExtra("term_id", 402)
                .putExtra("term_name", "Ajvar").putExtra("table_name", "recipes"));
        ViewPager pager = food.findViewById(R.id.viewPager);
        // Exactly two pages are expected: ingredients at index 0 and the method titled "Method" at
        // index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Method", pager.getAdapter().getPageTitle(1));
        String text = Screens.visibleText(food);
        // An ingredient line on the food detail shows the name, then Qty and Unit on lines of
        // their own.
        assertTrue(text, text.contains("Red Pepper \nQty:  2\nUnit:  kg") && text.contains("Taste: Sweet and smoky"));
        assertTrue(text, text.contains("1. Roast the peppers and eggplant"));
    }

    @Test
    public void nutrientValuesSumTheRecipeAndShowOneIngredientPer100g() throws Exception {
        Activity detail = recipe(401, "Tavče Gravče");
        detail.findViewById(R.id.nutrient_button).performClick();
        String text = Screens.visibleText(Screens.follow(detail, NutrientValues.class, 1));
        // Each nutrient entry shows the name, the recipe's summed amount with its unit, and for
        // some nutrients a further amount on a third line.
        assertTrue(text, text.contains("Vitamin C\n153.60 (mg)\n80 mg") && text.contains("Protein\n121.04 (g)"));
        // Ingredients with no nutrient data are left out of the sums and named in this note
        // instead.
        assertTrue(text, text.contains("The values leave out Salt  as there is no nutrient data for it."));

        detail.findViewById(R.id.nutrition_image).performClick(); // the first ingredient's nutrition icon
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The icon's intent carries baseingredientid 1. Opening it directly shows per-100 g values
        // for that single ingredient, so Salt must not appear.
        assertEquals(1, next.getIntExtra("baseingredientid", 0));
        text = Screens.visibleText(Screens.open(next));
        assertTrue(text, text.contains("White Beans \n") && text.contains("Protein\n23.40 (g)") && !text.contains("Salt"));
    }

    @Test
    public void aRecipeWithoutNutrientRowsListsNothingAndNamesItsIngredients() throws Exception {
        // Recipe 405 has no nutrient rows: the list is empty, the note joins all three ingredient
        // names with a comma and "and", and the nutrition icon starts no activity.
        Activity detail = recipe(405, "Turkish Coffee");
        detail.findViewById(R.id.nutrient_button).performClick();
        Activity values = Screens.follow(detail, NutrientValues.class, 1);
        assertEquals(0, ((ListView) values.findViewById(android.R.id.list)).getCount());
        assertEquals("The values leave out Coffee , Sugar  and Water  as there is no nutrient data for them.",
                ((TextView) values.findViewById(R.id.textview_dri)).getText().toString());
        detail.findViewById(R.id.nutrition_image).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
