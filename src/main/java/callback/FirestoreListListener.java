// A list of strings read from Firestore, or a failure.
package callback;

import java.util.ArrayList;

public interface FirestoreListListener {
    void onSuccess(ArrayList<String> list);
    void onFailure();
}
