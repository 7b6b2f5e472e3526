package callback;

/**
 * Progress of syncing the user reviews with Firestore.
 */
public interface ReviewSyncCallback {
    /**
     * Marks the start of syncing; onSyncSuccess or onSyncFailed reports how it ended.
     */
    void onSyncStarted();
    void onSyncSuccess();
    void onSyncFailed();
}
