package app.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import model.Ingredient;
import model.Nutrient;
import model.RecipeDetail;

/**
 * The recipe tables of the content database (country_guide/country_guide.db): recipes, ingredients,
 * recipe_ingredients, nutrients (per 100 g), tips and units. One open handle, reopened when the database
 * folder changes.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;
    private SQLiteDatabase db;
    private String path;

    public DatabaseHelper() {
    }

    /**
     * Synchronized so two callers cannot both open a handle. A new instance is made when
     * databaseDir changed or the handle is missing or closed.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        String path = AppConfig.databaseDir + "country_guide/country_guide.db";
        if (instance == null || !path.equals(instance.path) || instance.db == null || !instance.db.isOpen()) {
            instance = new DatabaseHelper();
            instance.path = path;
            try {
                // Read-only. When opening fails, db stays null and every query returns null, so
                // the getters give empty results.
                instance.db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /** Runs a query with its values as parameters; null when the database or a table is missing. */
    private Cursor query(String sql, Object... args) {
        String[] params = new String[args.length];
        // Every argument is bound as text: recipeId 7 becomes "7", which an INTEGER column
        // compares as 7.
        for (int i = 0; i < args.length; i++) params[i] = String.valueOf(args[i]);
        try {
            return db == null ? null : db.rawQuery(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The recipe of this id as a one-item list (empty when there is none). */
    public ArrayList getRecipes(int recipeId) {
        ArrayList recipes = new ArrayList();
        Cursor c = query("SELECT name, image, description, method, cooking_type, cooking_time, servings, taste, rating,"
                + " review_count FROM recipes WHERE id = ?", recipeId);
        if (c == null) return recipes;
        while (c.moveToNext()) {
            // Column order must match the RecipeDetail constructor; columns 6 and 9 are read as
            // int.
            recipes.add(new RecipeDetail(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getInt(6), c.getString(7), c.getString(8), c.getInt(9)));
        }
        c.close();
        return recipes;
    }

    /** The recipe's ingredients in their order, each with its quantity, unit (its measure) and weight in grams. */
    public List<Ingredient> getRecipeIngredients(int recipeId) {
        List<Ingredient> ingredients = new ArrayList<>();
        Cursor c = query("SELECT i.id, i.name, i.image, ri.quantity, ri.unit, ri.gram_quantity FROM recipe_ingredients ri"
                + " JOIN ingredients i ON i.id = ri.ingredient_id WHERE ri.recipe_id = ? ORDER BY ri.position", recipeId);
        if (c == null) return ingredients;
        while (c.moveToNext()) {
            // Column 4 is passed twice, as the unit and as the measure.
            ingredients.add(new Ingredient(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(4), c.getFloat(5), recipeId));
        }
        c.close();
        return ingredients;
    }

    /** The ingredient's nutrients: per 100 g, or with scale for the given grams. */
    public List getNutrients(int ingredientId, float grams, boolean scale) {
        List nutrients = new ArrayList();
        Cursor c = query("SELECT name, value, unit, dri FROM nutrients WHERE ingredient_id = ? ORDER BY id", ingredientId);
        if (c == null) return nutrients;
        while (c.moveToNext()) {
            // A null value makes parseDouble throw NullPointerException, which is caught, so the
            // value stays null.
            String value = c.getString(1);
            if (scale) {
                try {
                    // Scales the per-100 g value: "12.5" with 250 g gives 12.5 × 250 / 100 =
                    // "31.25".
                    value = String.valueOf(Double.parseDouble(value) * grams / 100);
                } catch (NumberFormatException | NullPointerException e) {
                    // "-" and other unknown values stay as they are
                }
            }
            nutrients.add(new Nutrient(c.getString(0), value, c.getString(2), c.getString(3)));
        }
        c.close();
        return nutrients;
    }

    /** The ingredient's nutrients: per 100 g, or with scale for one unit of the measure (as the units table weighs it). */
    public List getNutritionList(int ingredientId, String measure, boolean scale) {
        // Without scale, or with no units row for the measure, grams stays 100 and values stay per
        // 100 g. A gram_equivalent of 15 gives value × 0.15.
        float grams = 100;
        Cursor c = scale ? query("SELECT gram_equivalent FROM units WHERE name = ?", measure) : null;
        if (c != null) {
            if (c.moveToFirst()) grams = c.getFloat(0);
            c.close();
        }
        return getNutrients(ingredientId, grams, scale);
    }

    /** The ingredient's tips, "~~" between them; null when it has none. */
    public String getTips(int ingredientId) {
        Cursor c = query("SELECT tip FROM tips WHERE ingredient_id = ? ORDER BY id", ingredientId);
        if (c == null) return null;
        StringBuilder tips = new StringBuilder();
        while (c.moveToNext()) tips.append(tips.length() > 0 ? "~~" : "").append(c.getString(0));
        c.close();
        // Tips "a" and "b" give "a~~b"; no rows gives null, the same as a failed query.
        return tips.length() > 0 ? tips.toString() : null;
    }

    /** Every ingredient name, A to Z (name completion of a contributed recipe). */
    public List getIngredientNames() {
        List names = new ArrayList();
        Cursor c = query("SELECT DISTINCT name FROM ingredients ORDER BY name");
        if (c == null) return names;
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }
}
