package callback;

/**
 * Progress of saving a user contribution.
 */
public interface ContributionCallback {
    /**
     * Marks the start of the save; onComplete or onFailure reports how it ended.
     */
    void onStart();
    void onComplete();
    void onFailure();
}
