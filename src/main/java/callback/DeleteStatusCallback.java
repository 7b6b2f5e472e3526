// Answer of an "was this account deleted" lookup.
package callback;

public interface DeleteStatusCallback {
    void onResult(boolean isUserDeleted);
}
