/*
 * First stage of account deletion, handed to FirebaseUserUtils.markAccountDeleted(false, ...) by
 * the settings screen. On success it records a local deleted flag through the activity's shared
 * editor. After a 50 ms delay it asks FirebaseUserUtils to delete the auth account, passing an
 * AuthDeleteCallback that carries this object and the same progress dialog. On failure it shows a
 * toast and dismisses the dialog.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;

import callback.DeleteCallback;

import app.util.FirebaseUserUtils;

class AccountDeleteCallback implements DeleteCallback {
    /**
     * Package-visible so the later callbacks reach the activity through this object.
     */
    final SettingsContactUsActivity activity;
    final ProgressDialog progressDialog;

    @Override
    public void onSuccess() {
        activity.editor.putBoolean("sp_user_account_deleted",true).apply();
        // Delete user from auth after a short delay
        Handler handler = new Handler();
        handler.postDelayed(() -> deleteAuthUser(progressDialog), 50);
    }
    private void deleteAuthUser(ProgressDialog progressDialog) {
        FirebaseUserUtils.deleteAccount(new AuthDeleteCallback(this, progressDialog));
    }

    @Override
    public void onFailure(Exception exception) {
        AppCompatActivity ctx = activity;
        AppUtils.showToast(ctx, ctx.getResources().getString(R.string.download_unsuccessful_msg), Toast.LENGTH_LONG);
        progressDialog.dismiss();
    }

    AccountDeleteCallback(SettingsContactUsActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }
}
