// Stand-in for Cloud Firestore's Query: reads one collection of the in-memory store, with the orderBy the app uses.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(FirebaseFirestore firestore, String path, List<String> orderFields, List<Direction> orderDirections) {
        this.firestore = firestore;
        this.path = path;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
    }

    public Query orderBy(String field, Direction direction) {
        if (field == null) throw new NullPointerException("Provided field path must not be null.");
        if (direction == null) throw new NullPointerException("Provided direction must not be null.");
        List<String> fields = new ArrayList<>(orderFields);
        List<Direction> directions = new ArrayList<>(orderDirections);
        fields.add(field);
        directions.add(direction);
        return new Query(firestore, path, fields, directions);
    }

    // Documents lacking an ordered field are left out, as Firestore does; ties go by document id.
    public Task<QuerySnapshot> get() {
        // The result task is already complete on return, unlike a Firestore query's task, which
        // finishes later.
        List<QueryDocumentSnapshot> docs = firestore.list(path);
        Comparator<DocumentSnapshot> order = (a, b) -> 0;
        Direction last = Direction.ASCENDING;
        for (int i = 0; i < orderFields.size(); i++) {
            String field = orderFields.get(i);
            docs.removeIf(d -> !d.contains(field));
            Comparator<DocumentSnapshot> byField = (a, b) -> FirebaseFirestore.compare(a.get(field), b.get(field));
            last = orderDirections.get(i);
            order = order.thenComparing(last == Direction.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        docs.sort(order.thenComparing(last == Direction.DESCENDING ? byId.reversed() : byId));
        return Tasks.forResult(new QuerySnapshot(docs));
    }
}
