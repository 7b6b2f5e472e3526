// Stand-in for Firebase Authentication's EmailAuthProvider: makes email credentials.
package com.google.firebase.auth;

/**
 * The link is dropped, so sign-in never checks it, unlike Firebase.
 */
public class EmailAuthProvider {
    public static final String EMAIL_PASSWORD_SIGN_IN_METHOD = "password";
    public static final String EMAIL_LINK_SIGN_IN_METHOD = "emailLink";

    private EmailAuthProvider() {}

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }

    public static AuthCredential getCredentialWithLink(String email, String emailLink) {
        return new AuthCredential(email, null);
    }
}
