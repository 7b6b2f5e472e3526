// Stand-in for Firebase Authentication: a local account store in memory (email accounts and guests).
package com.google.firebase.auth;

import android.util.Patterns;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Accounts live only in this process's memory, keyed by trimmed lower-case email, and each task is
 * already complete when returned, whereas Firebase's finish later after a server call.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) currentUser = new FirebaseUser(null, null);
        return result(currentUser);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(key(email));
        if (user == null) return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        if (user.password == null || !user.password.equals(password)) return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        currentUser = user;
        return result(user);
    }

    /**
     * Any password is accepted, even a short one, where Firebase fails with
     * FirebaseAuthWeakPasswordException below six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Exception e = checkNew(email);
        if (e != null) return Tasks.forException(e);
        currentUser = register(new FirebaseUser(email, password));
        return result(currentUser);
    }

    /** Password credentials sign in; email-link credentials sign in or create the account. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.password != null) return signInWithEmailAndPassword(credential.email, credential.password);
        // No link is checked: the account for the email is taken or made at once, where Firebase
        // first verifies the emailed link.
        FirebaseUser user = accounts.get(key(credential.email));
        if (user == null) {
            Exception e = checkNew(credential.email);
            if (e != null) return Tasks.forException(e);
            user = register(new FirebaseUser(credential.email, null));
        }
        currentUser = user;
        return result(user);
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!validEmail(email)) return Tasks.forException(invalidEmail());
        FirebaseUser user = accounts.get(key(email));
        List<String> methods = new ArrayList<>();
        if (user != null) methods.add(user.password != null ? EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD : EmailAuthProvider.EMAIL_LINK_SIGN_IN_METHOD);
        return Tasks.forResult(() -> methods);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (!user.isAnonymous()) return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider."));
        Exception e = checkNew(credential.email);
        if (e != null) return Tasks.forException(e);
        user.email = key(credential.email);
        user.password = credential.password;
        register(user);
        return result(user);
    }

    synchronized void remove(FirebaseUser user) {
        if (user.email != null) accounts.remove(user.email);
        user.deleted = true;
        if (currentUser == user) currentUser = null;
    }

    private Exception checkNew(String email) {
        if (!validEmail(email)) return invalidEmail();
        if (accounts.containsKey(key(email))) return new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        return null;
    }

    private FirebaseUser register(FirebaseUser user) {
        accounts.put(user.email, user);
        return user;
    }

    private static Task<AuthResult> result(FirebaseUser user) {
        return Tasks.forResult(() -> user);
    }

    private static boolean validEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private static Exception invalidEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    static String key(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }
}
