// Stand-in for the Firebase Realtime Database SDK (not served here): a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, false, null, 0);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(db, FirebaseDatabase.normalize(path + "/" + child));
    }

    /** Writes value (null or an empty map removes); the Task fails when the path is refused. */
    public Task<Void> setValue(Object value) {
        DatabaseError error = db.update(Collections.singletonMap(path, value), true);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        if (error == null) done.setResult(null);
        else done.setException(new IllegalStateException(error.getMessage()));
        return done.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Sets each key (a relative path, may contain "/") to its value; siblings stay. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> byPath = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            byPath.put(FirebaseDatabase.normalize(path + "/" + e.getKey()), e.getValue());
        }
        DatabaseError error = db.update(byPath, true);
        if (listener != null) {
            FirebaseDatabase.post(Collections.singletonList(() -> listener.onComplete(error, this)));
        }
    }
}
