package callback;

import java.util.ArrayList;

/**
 * A list of strings read from Firestore, or a failure.
 */
public interface FirestoreListListener {
    /**
     * The list may be empty; a missing Firestore document still arrives here, not at onFailure.
     */
    void onSuccess(ArrayList<String> list);
    void onFailure();
}
