// Stand-in for FirebaseUI Auth's IdpResponse: the outcome of the stand-in sign-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_EMAIL = "extra_idp_email", EXTRA_NEW_USER = "extra_idp_new_user";
    private final String email;
    private final boolean newUser;

    IdpResponse(String email, boolean newUser) {
        this.email = email;
        this.newUser = newUser;
    }

    /** Null when the screen was left without signing in. */
    public static IdpResponse fromResultIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_EMAIL)) return null;
        return new IdpResponse(intent.getStringExtra(EXTRA_EMAIL), intent.getBooleanExtra(EXTRA_NEW_USER, false));
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_NEW_USER, newUser);
    }

    public String getEmail() {
        return email;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /** The stand-in screen only returns successful sign-ins (failures stay on the screen). */
    public Exception getError() {
        return null;
    }
}
