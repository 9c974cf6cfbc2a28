// Stand-in for the Firebase Realtime Database SDK (not served here): a location plus optional
// orderByChild().equalTo() filter and limitToLast(); children always come in key order.
package com.google.firebase.database;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalTo;
    private final int limit;

    Query(FirebaseDatabase db, String path, String orderBy, boolean filtered, Object equalTo, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query limitToLast(int n) {
        return new Query(db, path, orderBy, filtered, equalTo, n);
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, filtered, equalTo, limit);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, true, value, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    /** This query's result from the stored node at path, as a private copy (called under the lock). */
    @SuppressWarnings("unchecked")
    Object select(Object node) {
        if (!filtered && limit <= 0) return FirebaseDatabase.copy(node);
        if (!(node instanceof Map)) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (!filtered || matches(FirebaseDatabase.child(e.getValue(), orderBy == null ? "" : orderBy), equalTo)) {
                out.put(e.getKey(), FirebaseDatabase.copy(e.getValue()));
            }
        }
        Iterator<String> it = out.keySet().iterator();
        // Children are dropped from the front in key order even when orderByChild is set, while
        // Firebase keeps the last n children ordered by that child's value.
        for (int drop = limit > 0 ? out.size() - limit : 0; drop > 0; drop--) {
            it.next();
            it.remove();
        }
        return out.isEmpty() ? null : out;
    }

    private static boolean matches(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b);
    }
}
