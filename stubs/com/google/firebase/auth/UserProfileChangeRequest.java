// Stand-in for Firebase Authentication's UserProfileChangeRequest: the profile fields to change.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    final String displayName;
    final boolean nameSet;

    private UserProfileChangeRequest(Builder b) {
        displayName = b.displayName;
        nameSet = b.nameSet;
    }

    public static class Builder {
        private String displayName;
        private boolean nameSet;

        public Builder setDisplayName(String name) {
            displayName = name;
            nameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
