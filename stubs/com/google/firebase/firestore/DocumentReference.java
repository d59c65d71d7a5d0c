// Stand-in for Firestore's DocumentReference: reads and writes one document of the in-memory
// database, resolving FieldValue sentinels against the stored values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, firestore.documents.get(path)));
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> old = firestore.documents.get(path);
        Map<String, Object> fields = options == SetOptions.merge() && old != null ? old : new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            put(fields, entry.getKey(), entry.getValue());
        }
        firestore.documents.put(path, fields);
        return Tasks.forResult(null);
    }

    /**
     * A dotted field name is stored as one literal key here, unlike Firestore, where update reads
     * dots as a path into nested maps.
     */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> fields = firestore.documents.get(path);
        if (fields == null) {
            return Tasks.forException(new IllegalStateException("No document to update: " + path));
        }
        put(fields, field, value);
        return Tasks.forResult(null);
    }

    private static void put(Map<String, Object> fields, String field, Object value) {
        fields.put(field, value instanceof FieldValue ? ((FieldValue) value).apply(fields.get(field)) : value);
    }
}
