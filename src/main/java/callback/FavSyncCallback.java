package callback;

/**
 * Progress of syncing favourites with Firestore.
 */
public interface FavSyncCallback {
    /**
     * Marks the start of syncing; onSyncComplete or onSyncError reports how it ended.
     */
    void onSyncStarted();
    void onSyncComplete();
    void onSyncError();
}
