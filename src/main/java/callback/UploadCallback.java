// Progress of a file upload to storage.
package callback;

public interface UploadCallback {
    void onSuccess();
    void onFailure(Exception e);
    void onProgress(int progress);
}
