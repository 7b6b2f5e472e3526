// Stand-in for Cloud Firestore's DocumentReference: a path into the in-memory store; writes go through a one-write batch.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public String getPath() { return path; }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.path(path, collectionPath, "collection"));
    }

    /**
     * The returned task is already complete, holding a copy of the data as it is now, unlike
     * Firestore, whose read finishes later.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
    }

    public Task<Void> set(Object data) { return firestore.batch().set(this, data).commit(); }

    public Task<Void> update(Map<String, Object> data) { return firestore.batch().update(this, data).commit(); }

    public Task<Void> delete() { return firestore.batch().delete(this).commit(); }
}
