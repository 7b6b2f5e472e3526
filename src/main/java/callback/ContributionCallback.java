// Progress of saving a user contribution.
package callback;

public interface ContributionCallback {
    void onStart();
    void onComplete();
    void onFailure();
}
