// Result of a count or purchased-benefit lookup: the number found, or none.
package callback;

public interface BenefitIdCallback {
    void onSuccess(int value);
    void onFailure();
}
