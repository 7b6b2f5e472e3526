package callback;

/**
 * Answer of an "is this e-mail registered" lookup.
 */
public interface EmailExistsCallback {
    /**
     * True when the address is already registered with an account.
     */
    void onResult(boolean emailExists);
}
