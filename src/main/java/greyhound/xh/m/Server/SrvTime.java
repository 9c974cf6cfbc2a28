/*
 * Gets the Firebase server clock by writing the server-timestamp placeholder to a serverTime child
 * and then reading that child back once. The read starts inside the write's completion callback,
 * so it sees the value the server filled in. The listener receives the stored value in
 * milliseconds since the epoch, or null when the read is cancelled.
 */
package greyhound.xh.m.Server;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

// Firebase server time snippet.
public class SrvTime {

    /**
     * This reference points at root/serverTime, and each getTime call overwrites that node.
     */
    private final DatabaseReference db;

    /**
     * Date and Time provided by the Firebase servers.
     *
     * @param root root db ref
     */
    public SrvTime(DatabaseReference root) {
        db = root.child("serverTime");
    }

    public interface OnTimeRetrievedListener {
        void onTimeRetrieved(Long time);
    }

    public void getTime(final OnTimeRetrievedListener listener) {
        // A null listener skips both the write and the read, because no one would receive the
        // result.
        if (listener == null) {
            return;
        }
        db.setValue(ServerValue.TIMESTAMP).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // This read runs whether the write succeeded or failed. After a failed write it
                // returns the value that was already stored, or null if the node is empty.
                db.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        listener.onTimeRetrieved(dataSnapshot.getValue(Long.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read, e.g. denied or lost, gives no time either.
                        listener.onTimeRetrieved(null);
                    }
                });
            }
        });
    }
}
