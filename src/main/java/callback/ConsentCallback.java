// Called once the ad-consent step has finished.
package callback;

public interface ConsentCallback {
    void onResult(int result);
}
