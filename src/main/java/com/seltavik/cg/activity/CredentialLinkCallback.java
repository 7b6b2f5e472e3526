/*
 * Handles the result of linking an email credential to the current account;
 * LinkAccountClickListener creates it when the entered email has no account yet. On success it
 * asks FirebaseUserUtils whether the user is marked deleted, stores the answer under
 * is_user_deleted_checked, and then either shows the deleted-user dialog or sets the typed name as
 * the display name, passing the rest to ProfileUpdateCompleteListener. On failure it marks the
 * password field. Every widget is read through the listener it was built with.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.macedonia.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import callback.DeleteCallback;

import app.util.FirebaseUserUtils;

class CredentialLinkCallback implements DeleteCallback {
    final String userId;
    /**
     * Reads the dialog widgets and the activity through this listener, so they are the ones from
     * the click that started the link.
     */
    final LinkAccountClickListener outer;

    CredentialLinkCallback(LinkAccountClickListener listener, String userId) {
        this.outer = listener;
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        FirebaseUserUtils.checkUserDeleted(isUserDeleted -> handleDeleteStatus(this.outer.nameField, this.userId, this.outer.dialog, this.outer.loadingBar, this.outer.layout, isUserDeleted));
    }

    @Override
    public void onFailure(Exception e) {
        try {
            // Rethrowing into a catch-all means every exception type ends in the same
            // incorrect-password error.
            throw e;
        } catch (Exception e1) {
            e1.printStackTrace();
            this.outer.passwordField.setError(this.outer.activity.getString(R.string.sign_in_password_incorrect));
        }
    }

    // Either reports a deleted account or sets the entered name as the user's display name
    private void handleDeleteStatus(EditText nameField, String userId, Dialog dialog, ProgressBar loadingBar, RelativeLayout layout, boolean isUserDeleted) {
        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true at time of migrate in main user, show delete user dialog");
            // The flag is written in both branches, so it always holds the result of the latest
            // check.
            this.outer.activity.prefsEditor.putBoolean("is_user_deleted_checked", true).apply();
            this.outer.activity.showDeleteUserDialog();
        } else {
            this.outer.activity.prefsEditor.putBoolean("is_user_deleted_checked", false).apply();
            System.out.println("User Delete account get status isUserDeleted is false at time of migrate in main user, call to postFirebaseLoginWork");
            // The name cannot be empty here, because this path runs only when the name field was
            // visible and the click listener rejected an empty name.
            FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nameField.getText().toString()).build()).addOnCompleteListener(this.outer.activity, new ProfileUpdateCompleteListener(this, userId, dialog, loadingBar, layout));
        }
        // The dialog closes in both branches, right after updateProfile is started rather than
        // when it completes.
        dialog.dismiss();
    }
}
