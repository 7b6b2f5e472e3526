// Progress of syncing the user reviews with Firestore.
package callback;

public interface ReviewSyncCallback {
    void onSyncStarted();
    void onSyncSuccess();
    void onSyncFailed();
}
