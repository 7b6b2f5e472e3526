package com.seltavik.cg.activity;

// What the reviews sync of the user's screen covers.
class SyncSettings {
    // Index of the first review table to sync in AppUtils.syncCurrentUserReviews' list (0: all of them)
    private static int syncOption = 0;

    /**
     * Only read here; nothing in this class writes it.
     */
    static int getSyncOption() {
        return syncOption;
    }
}
