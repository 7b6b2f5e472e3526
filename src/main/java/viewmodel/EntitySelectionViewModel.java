package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.content.GuideDatabase;
import model.CategoryItem;

/** The home categories a search can be narrowed to (all lines when dataLine is null or empty). */
public class EntitySelectionViewModel extends ViewModel {

    /**
     * Each call returns a new LiveData that is filled once and never updated.
     */
    public LiveData<List<CategoryItem>> getCategories(String dataLine) {
        MutableLiveData<List<CategoryItem>> categories = new MutableLiveData<>();
        // The query runs on the calling thread, and setValue throws off the main thread, so call
        // this from the main thread only.
        categories.setValue(GuideDatabase.getInstance().getHomeCategories(dataLine));
        return categories;
    }
}
