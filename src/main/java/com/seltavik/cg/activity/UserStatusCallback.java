/*
 * Final stage, reached only after deleting the auth account failed and the account was then marked
 * deleted with true. It reaches the activity and the progress dialog through the
 * AuthDeleteCallback chain. On success it ends like the normal path: it dismisses the progress
 * dialog, shows the success message that cannot be cancelled, and signs out when OK is pressed. On
 * failure it logs the exception, shows a toast and dismisses the dialog without signing out.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;

import callback.DeleteCallback;

class UserStatusCallback implements DeleteCallback {
    final AuthDeleteCallback authDeleteCallback;

    @Override
    public void onSuccess() {
        System.out.println("User Delete fail on updateUserAccountDeleteStatus on auth Success. ");
        authDeleteCallback.progressDialog.dismiss();

        // Init Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(authDeleteCallback.accountDeleteCallback.activity);
        builder.setCancelable(false)
                .setMessage(R.string.user_account_delete_success_message)
                .setPositiveButton(R.string.ok,
                        (dialog, id) -> navigateAfterDelete(dialog, id));

        // Show Dialog
        builder.show();
    }

    private void navigateAfterDelete(DialogInterface dialog, int id) {
        dialog.dismiss();
        authDeleteCallback.accountDeleteCallback.activity.signOut();
    }

    @Override
    public void onFailure(Exception exception) {
        System.out.println("User Delete fail on updateUserAccountDeleteStatus on auth fail." + exception);
        AppCompatActivity d_ = authDeleteCallback.accountDeleteCallback.activity;
        AppUtils.showToast(d_, d_.getResources().getString(R.string.download_unsuccessful_msg), Toast.LENGTH_SHORT);
        authDeleteCallback.progressDialog.dismiss();
    }

    UserStatusCallback(AuthDeleteCallback authDeleteCallback) {
        this.authDeleteCallback = authDeleteCallback;
    }
}
