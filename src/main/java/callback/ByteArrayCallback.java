// Receives the bytes of an image read or re-encoded from a Uri.
package callback;

public interface ByteArrayCallback {
    void onBytesReady(byte[] bytes);
}
