/*
 * Runs when the profile update of a linked guest account finishes, whether it succeeded or not. It
 * restores the screen the dialog covered and hands control back to the navigation drawer activity.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * After a guest linked an email and its name became the display name: the account (same user id,
 * same data) is saved as signed in.
 */
class ProfileUpdateCompleteListener implements OnCompleteListener<Void> {
    /**
     * The activity is not stored here; it is reached through this callback's own outer field when
     * the task completes.
     */
    final CredentialLinkCallback outer;
    final String userId;
    final Dialog dialog;
    final ProgressBar loadingBar;
    final RelativeLayout layout;

    ProfileUpdateCompleteListener(CredentialLinkCallback outer, String userId, Dialog dialog, ProgressBar loadingBar, RelativeLayout layout) {
        this.outer = outer;
        this.userId = userId;
        this.dialog = dialog;
        this.loadingBar = loadingBar;
        this.layout = layout;
    }

    @Override
    public void onComplete(Task<Void> task) {
        System.out.println("Migration check : linked user id : " + userId + " profile updated : " + task.isSuccessful());
        NavigationDrawerActivity activity = outer.outer.activity;
        loadingBar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        dialog.dismiss();
        // These steps run even when task.isSuccessful() is false, which only shows in the log line
        // above; the flag is cleared before onGuestLogin is called.
        activity.linkPending = false;
        activity.onGuestLogin(false, false);
    }
}
