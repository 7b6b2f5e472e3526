package callback;

/**
 * Outcome of an account step (delete, link, sign-in, migration).
 */
public interface DeleteCallback {
    void onSuccess();
    /**
     * Gets the cause, e.g. a task's exception, or an IllegalStateException when no user is signed
     * in.
     */
    void onFailure(Exception e);
}
