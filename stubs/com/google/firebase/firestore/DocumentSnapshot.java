// Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields taken at read time;
// a missing document contains nothing.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    final String path;
    private final Map<String, Object> fields;

    DocumentSnapshot(String path, Map<String, Object> fields) {
        this.path = path;
        this.fields = fields == null ? new HashMap<String, Object>() : new HashMap<>(fields);
    }

    public boolean contains(String field) {
        return fields.containsKey(field);
    }

    public Object get(String field) {
        return fields.get(field);
    }

    public String getString(String field) {
        return (String) fields.get(field);
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) fields.get(field);
    }
}
