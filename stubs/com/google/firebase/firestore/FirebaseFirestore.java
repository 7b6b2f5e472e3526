// Stand-in for Cloud Firestore (com.google.firebase.firestore): a process-wide document store kept in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    /**
     * There is one store per process, kept only in memory and lost when the process ends;
     * Firestore keeps documents on its servers and shares them between clients.
     */
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    // Documents by path ("col/doc/col/doc"); sorted, so the documents of one collection sit together by id.
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String path) { return new CollectionReference(this, path(null, path, "collection")); }

    public DocumentReference document(String path) { return new DocumentReference(this, path(null, path, "document")); }

    public WriteBatch batch() { return new WriteBatch(this); }

    // Joins base and sub into "a/b/c"; collections have an odd number of segments, documents an even one.
    static String path(String base, String sub, String kind) {
        if (sub == null) throw new NullPointerException("Provided " + kind + " path must not be null.");
        if (sub.isEmpty()) throw new IllegalArgumentException("Provided " + kind + " path must not be empty.");
        if (sub.contains("//")) throw new IllegalArgumentException("Invalid path (" + sub + "). Paths must not contain // in them.");
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        for (String s : sub.split("/")) if (!s.isEmpty()) sb.append(sb.length() > 0 ? "/" : "").append(s);
        int n = sb.toString().split("/").length;
        boolean doc = kind.equals("document");
        if (n % 2 != (doc ? 0 : 1)) throw new IllegalArgumentException("Invalid " + kind + " reference. "
                + (doc ? "Document" : "Collection") + " references must have an " + (doc ? "even" : "odd")
                + " number of segments, but " + sb + " has " + n);
        return sb.toString();
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> m = docs.get(path);
        return m == null ? null : copy(m);
    }

    // The documents directly inside a collection, by id.
    synchronized List<QueryDocumentSnapshot> list(String collection) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.subMap(prefix, prefix + '\uffff').entrySet())
            if (e.getKey().indexOf('/', prefix.length()) < 0)
                out.add(new QueryDocumentSnapshot(new DocumentReference(this, e.getKey()), copy(e.getValue())));
        return out;
    }

    // Applies all writes of a batch or none of them.
    synchronized Task<Void> apply(List<WriteBatch.Op> ops) {
        Map<String, Map<String, Object>> staged = new HashMap<>();
        for (WriteBatch.Op op : ops) {
            Map<String, Object> cur = staged.containsKey(op.path) ? staged.get(op.path) : docs.get(op.path);
            Map<String, Object> next = null;
            if (op.kind == WriteBatch.SET) {
                next = copy(op.data);
            } else if (op.kind == WriteBatch.UPDATE) {
                if (cur == null) return Tasks.forException(new FirebaseFirestoreException(
                        "No document to update: " + op.path, FirebaseFirestoreException.Code.NOT_FOUND));
                next = copy(cur);
                for (Map.Entry<String, Object> e : op.data.entrySet()) setField(next, e.getKey(), value(e.getValue()));
            }
            staged.put(op.path, next);
        }
        for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
            if (e.getValue() == null) docs.remove(e.getKey());
            else docs.put(e.getKey(), e.getValue());
        }
        // The returned task is already complete, and the writes are in the store, before the
        // caller sees it; Firestore completes a write task only once the server accepts the
        // writes.
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> m) { return (Map<String, Object>) value(m); }

    // A dotted field path ("a.b") names a field inside nested maps.
    @SuppressWarnings("unchecked")
    private static void setField(Map<String, Object> m, String field, Object v) {
        String[] parts = field.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = m.get(parts[i]);
            if (!(o instanceof Map)) m.put(parts[i], o = new HashMap<String, Object>());
            m = (Map<String, Object>) o;
        }
        m.put(parts[parts.length - 1], v);
    }

    // Stored form of a value, as Firestore keeps it: whole numbers as Long, decimals as Double, maps and lists copied.
    static Object value(Object v) {
        // Dates are kept and read back as Date here, whereas Firestore stores them as timestamps
        // and returns Timestamp objects when they are read.
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double
                || v instanceof Date || v instanceof DocumentReference) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("Maps with non-string keys are not supported");
                m.put((String) e.getKey(), value(e.getValue()));
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(value(o));
            return l;
        }
        if (v instanceof Number || v instanceof Character || v instanceof Iterable || v.getClass().isArray())
            throw new IllegalArgumentException("Unsupported type: " + v.getClass().getName());
        // Only public getters are read here, so public fields are not stored and annotations such
        // as Exclude or PropertyName are ignored; Firestore's class mapper also stores public
        // fields and honours those annotations.
        Map<String, Object> bean = new HashMap<>(); // other objects are stored by their public getters
        for (Method g : v.getClass().getMethods()) {
            String n = g.getName();
            int p = n.startsWith("get") ? 3 : n.startsWith("is") && g.getReturnType() == boolean.class ? 2 : 0;
            if (p == 0 || n.length() == p || g.getParameterCount() > 0 || g.getDeclaringClass() == Object.class
                    || Modifier.isStatic(g.getModifiers())) continue;
            try {
                bean.put(Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), value(g.invoke(v)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return bean;
    }

    // Firestore's order between values: null, booleans, numbers, dates, strings, references, then lists and maps.
    static int compare(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0 || a == null) return r;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof DocumentReference) return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
        // Two lists or two maps count as equal here, so such ties fall through to the document id;
        // Firestore compares them element by element.
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Date ? 3
                : v instanceof String ? 4 : v instanceof DocumentReference ? 5 : v instanceof List ? 6 : 7;
    }
}
