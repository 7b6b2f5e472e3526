/*
 * Handles the result of signing in to an existing email account from the migration dialog. On
 * success it hides the form behind the loading bar and checks through FirebaseUserUtils whether
 * the account is marked deleted, storing the answer under is_user_deleted_checked. It then either
 * shows the deleted-user dialog, or clears linkPending, rebuilds the drawer and starts
 * MigrateAnonymousUserDataToPrimary to move data from the id taken before sign-in to the current
 * id. Each failure becomes an error on the password field.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.MigrateAnonymousUserDataToPrimary;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import callback.DeleteCallback;

import app.util.FirebaseUserUtils;

class PasswordSignInCallback implements DeleteCallback {
    /**
     * The id captured before sign-in, used later as the source of the migration.
     */
    final String userId;
    final LinkAccountClickListener outer;

    PasswordSignInCallback(LinkAccountClickListener listener, String userId) {
        this.outer = listener;
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        // The layout is swapped for the loading bar before the async deleted-status check, so the
        // user cannot edit the form while it runs.
        this.outer.layout.setVisibility(View.GONE);
        this.outer.loadingBar.setVisibility(View.VISIBLE);
        FirebaseUserUtils.checkUserDeleted(isUserDeleted -> handleDeleteStatus(this.userId, this.outer.dialog, this.outer.loadingBar, this.outer.layout, isUserDeleted));
    }

    @Override
    public void onFailure(Exception e) {
        try {
            throw e;
        } catch (Exception e1) {
            // Wrong credentials and unexpected errors both show the incorrect-password message,
            // while an invalid-user error shows the password-format message instead.
            if (e1 instanceof FirebaseAuthInvalidCredentialsException) {
                e1.printStackTrace();
                this.outer.passwordField.setError(this.outer.activity.getString(R.string.sign_in_password_incorrect));
            } else if (e1 instanceof FirebaseAuthInvalidUserException) {
                ((FirebaseAuthInvalidUserException) e1).printStackTrace();
                this.outer.passwordField.setError(this.outer.activity.getString(R.string.sign_in_password_error_msg));
            } else {
                e1.printStackTrace();
                this.outer.passwordField.setError(this.outer.activity.getString(R.string.sign_in_password_incorrect));
            }
        }
    }

    // Either reports a deleted account or moves the anonymous user's data to the signed-in account
    private void handleDeleteStatus(String userId, Dialog dialog, ProgressBar loadingBar, RelativeLayout layout, boolean isUserDeleted) {
        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true at time of migrate in main user, show delete user dialog");
            this.outer.activity.prefsEditor.putBoolean("is_user_deleted_checked", true).apply();
            this.outer.activity.showDeleteUserDialog();
        } else {
            this.outer.activity.prefsEditor.putBoolean("is_user_deleted_checked", false).apply();
            System.out.println("User Delete account get status isUserDeleted is false at time of migrate in main user, call to postFirebaseLoginWork");
            System.out.println("Migration checkk : email exists : link success");
            // setupDrawer(false) and clearing linkPending run only for an account that is not
            // deleted.
            this.outer.activity.setupDrawer(false);
            this.outer.activity.linkPending = false;
            System.out.println("Migration check : old user id : " + userId);
            // Called after sign-in, getUserId returns the signed-in account, so it differs from
            // userId, which is the id taken before sign-in.
            System.out.println("Migration check : new user Id : " + FirebaseUserUtils.getUserId());
            Intent i = new Intent(this.outer.activity, MigrateAnonymousUserDataToPrimary.class);
            NavigationDrawerActivity navigationDrawerActivity = this.outer.activity;
            // Old id is the anonymous user, new id is the signed-in user; emailExists, set by
            // EmailCheckCallback, is passed through.
            MigrateAnonymousUserDataToPrimary.startMigration(navigationDrawerActivity, i, userId, FirebaseUserUtils.getUserId(), this.outer.activity.emailExists, new MigrationResultCallback(this, dialog, loadingBar, layout));
        }
        // The dialog closes in both branches without waiting for the migration;
        // MigrationResultCallback holds the loading bar and layout for its outcome.
        dialog.dismiss();
    }
}
