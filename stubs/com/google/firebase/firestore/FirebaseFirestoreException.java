// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error a failed in-memory write reports.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code { NOT_FOUND }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        // The code is dropped here, while Firestore's exception keeps it for getCode().
        super(detailMessage);
    }
}
