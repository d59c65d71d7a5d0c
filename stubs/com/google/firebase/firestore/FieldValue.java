// Stand-in for Firestore's FieldValue: sentinels that the database resolves against the stored
// value when it writes them.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * serverTimestamp here reads the device clock when applied, unlike Firestore, which stamps server
 * time. Increment always yields a long, while Firestore keeps a double field fractional.
 */
public abstract class FieldValue {
    abstract Object apply(Object old);

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object old) {
                return new Timestamp(new Date());
            }
        };
    }

    public static FieldValue increment(final long by) {
        return new FieldValue() {
            @Override
            Object apply(Object old) {
                return (old instanceof Number ? ((Number) old).longValue() : 0) + by;
            }
        };
    }

    public static FieldValue arrayUnion(final Object... values) {
        return new FieldValue() {
            @Override
            Object apply(Object old) {
                List<Object> list = copy(old);
                for (Object value : values) {
                    if (!list.contains(value)) list.add(value);
                }
                return list;
            }
        };
    }

    public static FieldValue arrayRemove(final Object... values) {
        return new FieldValue() {
            @Override
            Object apply(Object old) {
                List<Object> list = copy(old);
                list.removeAll(Arrays.asList(values));
                return list;
            }
        };
    }

    private static List<Object> copy(Object old) {
        return old instanceof List ? new ArrayList<Object>((List<?>) old) : new ArrayList<Object>();
    }
}
