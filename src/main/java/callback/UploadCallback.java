package callback;

/**
 * Progress of a file upload to storage.
 */
public interface UploadCallback {
    void onSuccess();
    void onFailure(Exception e);
    /**
     * Reports upload progress until onSuccess or onFailure ends the upload.
     */
    void onProgress(int progress);
}
