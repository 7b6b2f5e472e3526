// Stand-in for FirebaseUI Auth's IdpResponse: the outcome of the stand-in sign-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_EMAIL = "extra_idp_email";
    private final String email;

    IdpResponse(String email) {
        this.email = email;
    }

    /** Null when the screen was left without signing in. */
    public static IdpResponse fromResultIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_EMAIL)) return null;
        return new IdpResponse(intent.getStringExtra(EXTRA_EMAIL));
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_EMAIL, email);
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in screen only returns successful sign-ins (failures stay on the screen). */
    public Exception getError() {
        return null;
    }
}
