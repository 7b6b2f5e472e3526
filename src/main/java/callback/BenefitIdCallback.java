package callback;

/**
 * Result of a count or purchased-benefit lookup: the number found, or none.
 */
public interface BenefitIdCallback {
    /**
     * Carries the number found; a lookup that finds none calls onFailure instead.
     */
    void onSuccess(int value);
    void onFailure();
}
