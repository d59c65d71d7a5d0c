// Stand-in for Firestore's CollectionReference: the documents directly under one path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        // Ids here are 32 hex digits, unlike Firestore's 20-character auto ids.
        DocumentReference reference = document(UUID.randomUUID().toString().replace("-", ""));
        reference.set(data, null);
        return Tasks.forResult(reference);
    }
}
