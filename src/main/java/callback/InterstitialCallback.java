package callback;

/**
 * Called when an interstitial ad step is over; shown tells whether an ad was shown.
 */
public interface InterstitialCallback {
    /**
     * Called when the ad step ends; shown is false when no ad appeared.
     */
    void onFinished(boolean shown);
}
