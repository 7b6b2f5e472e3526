// Posted on the main thread once the reviews are synced: tells the caller.
package app.content;

import callback.ReviewSyncCallback;

class ReviewSyncTask implements Runnable {
    private final ReviewSyncCallback callback;

    ReviewSyncTask(ReviewSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) callback.onSyncSuccess();
    }
}
