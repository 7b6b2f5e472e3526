/*
 * Reads one item's reviews from Firestore once per call and hands them over through a new
 * LiveData. getReviews builds the collection path from the view type, table name and item id, asks
 * for the documents ordered newest first by their timestamp field, and fills the LiveData from the
 * completion callback, turning each document into a Review and dropping the caller's own.
 */
package viewmodels;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Map;

import model.Review;

/**
 * The reviews of one item as UserFeedbackActivity stores them in Firestore
 * (user_contribution/CATEGORY/entity_collection/TABLE_ID/user_list), newest first, without the given user's own.
 */
public class ReviewViewModel extends ViewModel {

    public LiveData<ArrayList<Review>> getReviews(int termId, String userId, String detailViewType, String tableName) {
        MutableLiveData<ArrayList<Review>> reviews = new MutableLiveData<>();
        // Only "food_view" picks the food branch; any other value, null included, reads from
        // places.
        String category = "food_view".equals(detailViewType) ? "food" : "places";
        // The document key is the lower-cased table name plus the id, so "Heritage" with 101 gives
        // "heritage_101"; a null tableName throws here.
        FirebaseFirestore.getInstance().collection("user_contribution").document(category)
                .collection("entity_collection").document(tableName.toLowerCase() + "_" + termId)
                .collection("user_list").orderBy("entity_rate_timeStamp", Query.Direction.DESCENDING).get()
                .addOnCompleteListener(task -> {
                    ArrayList<Review> list = new ArrayList<>();
                    // A failed query still publishes, as an empty list, so observers are not left
                    // waiting.
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Map<String, Object> data = document.getData();
                            // With a null userId every review is kept.
                            if (userId != null && userId.equals(data.get("user_id"))) continue;
                            Object image = data.get("user_image_url");
                            // String.valueOf turns a numeric rating into text such as "5.0", and a
                            // missing one into "null"; name, feedback and timestamp must be
                            // strings or the cast throws.
                            list.add(new Review((String) data.get("user_name"), image == null ? null : Uri.parse(String.valueOf(image)),
                                    String.valueOf(data.get("entity_rating")), (String) data.get("entity_feedback"),
                                    (String) data.get("entity_rate_timeStamp")));
                        }
                    }
                    reviews.setValue(list);
                });
        // Returned before the query finishes, so its value stays unset until the callback runs.
        return reviews;
    }
}
