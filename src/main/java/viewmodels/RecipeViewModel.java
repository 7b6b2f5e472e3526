package viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.content.DatabaseHelper;
import model.RecipeDetail;

/** A recipe and its ingredients from the content database, for RecipeDetailViewActivity. */
public class RecipeViewModel extends AndroidViewModel {

    public RecipeViewModel(Application application) {
        super(application);
    }

    /** The recipe of this id (null when it is not in the database). */
    public LiveData<RecipeDetail> getRecipe(int recipeId) {
        // Each call queries again; the result is not cached in the view model.
        List recipes = DatabaseHelper.getInstance(getApplication()).getRecipes(recipeId);
        // Only the first row is used. The cast throws ClassCastException unless getRecipes returns
        // RecipeDetail rows.
        return new MutableLiveData<>(recipes.isEmpty() ? null : (RecipeDetail) recipes.get(0));
    }

    /**
     * The list is read once here; later database changes do not reach observers.
     */
    public LiveData<List> getIngredients(int recipeId) {
        return new MutableLiveData<>(DatabaseHelper.getInstance(getApplication()).getRecipeIngredients(recipeId));
    }
}
