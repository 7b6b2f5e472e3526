// Answer of an "is this e-mail registered" lookup.
package callback;

public interface EmailExistsCallback {
    void onResult(boolean emailExists);
}
