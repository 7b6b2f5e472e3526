package callback;

/**
 * Called once the ad-consent step has finished.
 */
public interface ConsentCallback {
    /**
     * Called when the consent step ends, with its integer result.
     */
    void onResult(int result);
}
