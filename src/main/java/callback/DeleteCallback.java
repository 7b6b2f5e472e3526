// Outcome of an account step (delete, link, sign-in, migration).
package callback;

public interface DeleteCallback {
    void onSuccess();
    void onFailure(Exception e);
}
