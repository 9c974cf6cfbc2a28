/*
 * Tracks the logged-in user's notifications in Firebase Realtime Database. It keeps live listeners
 * on the user's notifications node, either passing the whole node as a NotificationObject to a
 * callback or showing one type's count in a badge TextView, and it resets a type's count to 0. The
 * user is read once when the object is built; if it is null then, every method returns without
 * doing anything. The badge and type come only from the two-argument constructor, which
 * listenNotifications and clearNotification need.
 */
package greyhound.xh.m;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import greyhound.xh.m.Application.App;
import greyhound.xh.m.Helpers.FirebaseKeys;
import greyhound.xh.m.Models.NotificationObject;
import greyhound.xh.m.Models.User;

public class NotificationManager {

    /**
     * Read once when the object is created, so a login after that is not seen by this instance.
     */
    private User currentUser = ((App) App.getContext()).getLoginUser();
    DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference();
    /**
     * Holds the query from the latest listen call; each call adds a new listener and replaces this
     * reference.
     */
    private Query notificationsQuery;

    private TextView mTxtBadgeText;
    private String notificationType;

    public NotificationManager() {
    }

    public NotificationManager(TextView txtBadgeText, String type) {
        this.mTxtBadgeText = txtBadgeText;
        this.notificationType = type;
    }

    public void listenAllNotifications(final Handler.Callback handler) {

        if (currentUser == null)
            return;

        // One Message is reused for every callback and handed straight to handleMessage without a
        // queue, so the callback must not keep it. A what of StatusHandler.SUCCESS (1) carries a
        // NotificationObject, and StatusHandler.ERROR (-3) carries a DatabaseError.
        final Message message = new Message();
        message.obj = 0;

        notificationsQuery = mDatabaseReference.child(FirebaseKeys.notifications(currentUser.uid));

        // Fires once with the current data and again on every change to the node, for as long as
        // the listener stays attached.
        notificationsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null snapshot value (no node) sends no callback, so the handler only hears
                // about data that exists, or about an error.
                NotificationObject notificationObject = snapshot.getValue(NotificationObject.class);
                if(notificationObject != null) {
                    message.what = Constants.StatusHandler.SUCCESS;
                    message.obj = notificationObject;
                    handler.handleMessage(message);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                message.what = Constants.StatusHandler.ERROR;
                message.obj = error;
                handler.handleMessage(message);
            }
        });
    }

    public void listenNotifications() {
        if (currentUser != null) {
            // Listens to a single type's count under the user's node; notificationType must have
            // been set by the two-argument constructor.
            notificationsQuery = mDatabaseReference.child(FirebaseKeys.notifications(currentUser.uid)).child(notificationType);
            notificationsQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // A stored number is a leaf with no children, so this hides the badge on every
                    // update; the code below shows it again only for a count above 0, so counts of
                    // 0, negative or missing stay hidden.
                    if(snapshot.getChildrenCount() == 0)
                        mTxtBadgeText.setVisibility(View.GONE);

                    Integer notificationCount = snapshot.getValue(Integer.class);
                    if (notificationCount == null)
                        notificationCount = 0;
                    if (notificationCount > 0) {
                        mTxtBadgeText.setVisibility(View.VISIBLE);
                        // Counts 1 to 8 show as digits; 9 and above show "9+", so 5 shows "5" and
                        // 12 shows "9+".
                        if(notificationCount < 9) {
                            mTxtBadgeText.setText(String.valueOf(notificationCount));
                        }
                        else {
                            mTxtBadgeText.setText("9+");
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    public void clearNotification() {
        if (currentUser == null)
            return;

        // Writing 0 makes any listenNotifications listener on the same type hide its badge at the
        // next update.
        mDatabaseReference.child(FirebaseKeys.notifications(currentUser.uid)).child(notificationType).setValue(0);
    }

    /**
     * Works like clearNotification for a type passed by the caller, so it also works on an
     * instance built without one.
     */
    public void clearNotificationForType(String type) {
        if (currentUser == null)
            return;

        mDatabaseReference.child(FirebaseKeys.notifications(currentUser.uid)).child(type).setValue(0);
    }
}
