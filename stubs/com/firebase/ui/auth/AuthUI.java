// Stand-in for FirebaseUI Auth's AuthUI: builds the intent of the stand-in sign-in screen, signs out, deletes.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * The context goes unused; only FirebaseAuth is signed out, while FirebaseUI also signs out of
     * the identity providers and Smart Lock.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public Task<Void> delete(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.delete() : Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_NO_SIGNED_IN_USER", "No user currently signed in."));
    }

    public static class IdpConfig {
        private IdpConfig() {}

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        private int logo = -1, theme = -1;

        /**
         * Providers, terms and privacy URLs, and Smart Lock are ignored here; only the logo and
         * theme reach the screen.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /** The real AuthUI takes its context from FirebaseApp; the stand-in asks the running app. */
        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), KickoffActivity.class)
                    .putExtra(KickoffActivity.EXTRA_LOGO, logo).putExtra(KickoffActivity.EXTRA_THEME, theme);
        }
    }
}
