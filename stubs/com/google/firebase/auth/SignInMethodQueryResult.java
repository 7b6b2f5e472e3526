// Stand-in for Firebase Authentication's SignInMethodQueryResult: the sign-in methods of an email (empty if unknown).
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
