// Stand-in for Cloud Firestore's WriteBatch: collects writes and applies them all at once on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    static final int SET = 0, UPDATE = 1, DELETE = 2;

    static final class Op {
        final String path; final int kind; final Map<String, Object> data;

        Op(String path, int kind, Map<String, Object> data) {
            this.path = path; this.kind = kind; this.data = data;
        }
    }

    private final FirebaseFirestore firestore;
    private final List<Op> ops = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) { this.firestore = firestore; }

    public WriteBatch set(DocumentReference ref, Object data) { return add(ref, SET, data); }

    public WriteBatch update(DocumentReference ref, Map<String, Object> data) { return add(ref, UPDATE, data); }

    public WriteBatch delete(DocumentReference ref) { return add(ref, DELETE, null); }

    public Task<Void> commit() {
        check();
        committed = true;
        // The returned task is already complete, whereas Firestore's commit task completes only
        // after the server accepts the batch.
        return firestore.apply(ops);
    }

    // The data is copied now, so later changes to the caller's map do not reach the store.
    WriteBatch add(DocumentReference ref, int kind, Object data) {
        check();
        if (ref == null) throw new NullPointerException("Provided DocumentReference must not be null.");
        if (kind != DELETE && data == null) throw new NullPointerException("Provided data must not be null.");
        Object value = kind == DELETE ? null : FirebaseFirestore.value(data);
        if (kind != DELETE && !(value instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object");
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) value;
        ops.add(new Op(ref.getPath(), kind, map));
        return this;
    }

    private void check() {
        if (committed) throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
    }
}
