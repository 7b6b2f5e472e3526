package callback;

/**
 * Answer of an "was this account deleted" lookup.
 */
public interface DeleteStatusCallback {
    /**
     * True only when is_deleted is true; a failed lookup also answers false.
     */
    void onResult(boolean isUserDeleted);
}
