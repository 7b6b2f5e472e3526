// Stand-in for Firebase Authentication's FirebaseUser: one account of the local account store.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/**
 * Photo URL and phone number are always null, and delete never demands a recent sign-in, which
 * Firebase can with FirebaseAuthRecentLoginRequiredException.
 */
public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    String email;
    String password;
    boolean deleted;
    private String displayName;

    FirebaseUser(String email, String password) {
        this.email = FirebaseAuth.key(email);
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getPhoneNumber() {
        return null;
    }

    public boolean isAnonymous() {
        return email == null;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (deleted) return Tasks.forException(notFound());
        if (request.nameSet) displayName = request.displayName;
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (deleted) return Tasks.forException(notFound());
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public Task<Void> delete() {
        if (deleted) return Tasks.forException(notFound());
        FirebaseAuth.getInstance().remove(this);
        return Tasks.forResult(null);
    }

    private static Exception notFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "The user account has been deleted.");
    }
}
