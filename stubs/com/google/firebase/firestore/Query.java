// Stand-in for Firestore's Query over one collection of the in-memory database. get() sorts by
// the orderBy field (leaving out documents without it), skips through the startAfter document,
// then takes the limit; the builder calls may come in any order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * With no orderBy, results come in insertion order, unlike Firestore, which orders by document ID.
 * startAfter matches its document by path, so a document absent from the results restarts at the
 * first one, whereas Firestore positions the cursor by the document's field values. Fields holding
 * null are dropped here, though Firestore keeps them and sorts them first.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private long limit = Long.MAX_VALUE;
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private DocumentSnapshot cursor;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.limit = limit;
        query.orderField = orderField;
        query.direction = direction;
        query.cursor = cursor;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query startAfter(DocumentSnapshot document) {
        Query query = copy();
        query.cursor = document;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0
                    && (orderField == null || entry.getValue().get(orderField) != null)) {
                found.add(new DocumentSnapshot(key, entry.getValue()));
            }
        }
        if (orderField != null) {
            Collections.sort(found, new Comparator<DocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    int order = ((Comparable<Object>) a.get(orderField)).compareTo(b.get(orderField));
                    return direction == Direction.DESCENDING ? -order : order;
                }
            });
        }
        int from = 0;
        for (int i = 0; cursor != null && i < found.size(); i++) {
            if (found.get(i).path.equals(cursor.path)) from = i + 1;
        }
        List<DocumentSnapshot> page = found.subList(from, from + (int) Math.min(found.size() - from, limit));
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(page)));
    }
}
