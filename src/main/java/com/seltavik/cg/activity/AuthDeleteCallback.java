/*
 * Second stage, receiving the result of deleting the auth account. Success dismisses the progress
 * dialog and shows a success message that cannot be cancelled, whose OK button signs the user out
 * through the activity. Failure instead calls markAccountDeleted with true and passes a
 * UserStatusCallback, which finishes the flow. The progress dialog stays up until that callback
 * runs.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.seltavik.cg.macedonia.R;

import callback.DeleteCallback;

import app.util.FirebaseUserUtils;

class AuthDeleteCallback implements DeleteCallback {
    final AccountDeleteCallback accountDeleteCallback;
    final ProgressDialog progressDialog;

    @Override
    public void onSuccess() {
        // Dismiss the Dialog
        progressDialog.dismiss();

        // Not cancelable, so the flow ends only when OK is pressed, which signs the user out.
        new AlertDialog.Builder(accountDeleteCallback.activity)
                .setCancelable(false)
                .setMessage(R.string.user_account_delete_success_message)
                .setPositiveButton(R.string.ok,
                        (dialog1, id) -> onDeletionAcknowledged(dialog1, id))
                .show();

    }

    private void onDeletionAcknowledged(DialogInterface dialog, int id) {
        accountDeleteCallback.activity.signOut();
        dialog.dismiss();
    }

    @Override
    public void onFailure(Exception exception) {
        System.out.println("User Delete fail on deleteUserFromAuth");
        FirebaseUserUtils.markAccountDeleted(true, new UserStatusCallback(this));
    }

    AuthDeleteCallback(AccountDeleteCallback accountDeleteCallback, ProgressDialog progressDialog) {
        this.accountDeleteCallback = accountDeleteCallback;
        this.progressDialog = progressDialog;
    }
}
