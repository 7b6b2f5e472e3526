package app.content;

import callback.ReviewSyncCallback;

/**
 * Posted on the main thread once the reviews are synced: tells the caller.
 */
class ReviewSyncTask implements Runnable {
    private final ReviewSyncCallback callback;

    ReviewSyncTask(ReviewSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // With a null callback, run does nothing.
        if (callback != null) callback.onSyncSuccess();
    }
}
