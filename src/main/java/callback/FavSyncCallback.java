// Progress of syncing favourites with Firestore.
package callback;

public interface FavSyncCallback {
    void onSyncStarted();
    void onSyncComplete();
    void onSyncError();
}
