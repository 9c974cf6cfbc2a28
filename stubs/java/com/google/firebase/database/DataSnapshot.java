// Stand-in for the Firebase Realtime Database SDK (not served here): an immutable copy of a location's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** Map, List (array-like nodes), Long, Double, String, Boolean or null; a fresh copy each call. */
    public Object getValue() {
        return FirebaseDatabase.output(value);
    }

    /** The value mapped to type through gson (fields named like the keys). */
    public <T> T getValue(Class<T> type) {
        Object v = getValue();
        return v == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(v), type);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
