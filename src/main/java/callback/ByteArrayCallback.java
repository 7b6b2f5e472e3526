package callback;

/**
 * Receives the bytes of an image read or re-encoded from a Uri.
 */
public interface ByteArrayCallback {
    /**
     * Gets the image bytes once reading or re-encoding has finished.
     */
    void onBytesReady(byte[] bytes);
}
