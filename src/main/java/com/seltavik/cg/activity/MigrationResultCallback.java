/*
 * Receives the outcome of moving the guest's data after the link dialog's sign-in. Both outcomes
 * switch to the UI thread and restore the dialog's form before dismissing it. Success then runs
 * onGuestLogin with both syncs on; failure shows a toast.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;

import callback.DeleteCallback;

/**
 * Result of moving the guest's data to the email account signed in from the link dialog; then the
 * after-login work fetches the account's favourites and reviews.
 */
class MigrationResultCallback implements DeleteCallback {
    /**
     * The activity is reached through outer.outer.activity.
     */
    final PasswordSignInCallback outer;
    final Dialog dialog;
    final ProgressBar loadingBar;
    final RelativeLayout layout;

    MigrationResultCallback(PasswordSignInCallback outer, Dialog dialog, ProgressBar loadingBar, RelativeLayout layout) {
        this.outer = outer;
        this.dialog = dialog;
        this.loadingBar = loadingBar;
        this.layout = layout;
    }

    @Override
    public void onSuccess() {
        NavigationDrawerActivity activity = outer.outer.activity;
        // The callback may not arrive on the main thread, so view work is posted to it.
        activity.runOnUiThread(() -> {
            finish();
            // Both flags are true, so favourites and reviews are both synced for the account.
            activity.onGuestLogin(true, true);
        });
    }

    @Override
    public void onFailure(Exception e) {
        NavigationDrawerActivity activity = outer.outer.activity;
        activity.runOnUiThread(() -> {
            finish();
            AppUtils.showToast(activity, activity.getString(R.string.download_unsuccessful_msg), Toast.LENGTH_SHORT);
        });
    }

    /**
     * Hides the progress bar and shows the form again in both outcomes, then closes the dialog.
     */
    private void finish() {
        loadingBar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
