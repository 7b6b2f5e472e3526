/*
 * Holds one ingredient line of a recipe, with its amount given both as text (quantity, unit,
 * measure) and as a gram weight. Its nutrient list is not part of the constructor and stays null
 * until setNutrients is called.
 */
package model;

import java.util.List;

/** An ingredient of a recipe, with its nutrients once they are looked up. */
public class Ingredient {
    private int id;
    private String name;
    private String imageName;
    private String quantity;
    private String unit;
    private String measure;
    /**
     * Weight in grams as a float, kept apart from the quantity text, which is not parsed here.
     */
    private float gramQuantity;
    private int recipeId;
    /**
     * Raw list of nutrient entries; it is null until set, so callers must check before iterating.
     */
    private List nutrients;

    public Ingredient(int id, String name, String imageName, String quantity, String unit, String measure,
                      float gramQuantity, int recipeId) {
        this.id = id;
        this.name = name;
        this.imageName = imageName;
        this.quantity = quantity;
        this.unit = unit;
        this.measure = measure;
        this.gramQuantity = gramQuantity;
        this.recipeId = recipeId;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getImageName() { return imageName; }
    public String getQuantity() { return quantity; }
    public String getUnit() { return unit; }
    public String getMeasure() { return measure; }
    public float getGramQuantity() { return gramQuantity; }
    public List getNutrients() { return nutrients; }
    public void setNutrients(List nutrients) { this.nutrients = nutrients; }
}
