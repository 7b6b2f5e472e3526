/*
 * Holds one recipe's text details, servings, rating and review count, with its ingredient list
 * attached separately. The full constructor fills everything except the ingredients, which come
 * only through setIngredients. The empty constructor leaves every field at its default, and only
 * name, image name and ingredients have setters to fill it later.
 */
package model;

import java.util.List;

/** A recipe with its details, rating and ingredients. */
public class RecipeDetail {
    private String name;
    private String imageName;
    private String description;
    private String method;
    private String cookingType;
    private String cookingTime;
    /**
     * Servings is an int, while the rating is kept as a string and is not parsed here.
     */
    private int servings;
    private String taste;
    private String rating;
    private int reviewCount;
    /**
     * Stays null until setIngredients is called, whichever constructor was used.
     */
    private List<Ingredient> ingredients;

    /**
     * Leaves strings and the list null and the numbers 0.
     */
    public RecipeDetail() {
    }

    public RecipeDetail(String name, String imageName, String description, String method, String cookingType,
                        String cookingTime, int servings, String taste, String rating, int reviewCount) {
        this.name = name;
        this.imageName = imageName;
        this.description = description;
        this.method = method;
        this.cookingType = cookingType;
        this.cookingTime = cookingTime;
        this.servings = servings;
        this.taste = taste;
        this.rating = rating;
        this.reviewCount = reviewCount;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public String getDescription() { return description; }
    public String getMethod() { return method; }
    public String getCookingType() { return cookingType; }
    public String getCookingTime() { return cookingTime; }
    public int getServings() { return servings; }
    public String getTaste() { return taste; }
    public String getRating() { return rating; }
    public int getReviewCount() { return reviewCount; }
    public List<Ingredient> getIngredients() { return ingredients; }
    public void setIngredients(List<Ingredient> ingredients) { this.ingredients = ingredients; }
}
