package greyhound.xh.m.ui.profile;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import greyhound.xh.m.MainActivity;

/**
 * Reads the user's fcmTokens node once and deletes each token child. Sign-out and the handoff to
 * MainActivity follow even when the node is missing or empty, or the read is refused.
 */
class LogoutListener implements ValueEventListener {

    final ProfileMenuClickListener menuListener;

    LogoutListener(ProfileMenuClickListener listener) {
        menuListener = listener;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            for (DataSnapshot tokenSnapshot : snapshot.getChildren()) {
                tokenSnapshot.getRef().removeValue();
            }
        }
        // The removals are issued first, while the user is still authenticated.
        FirebaseAuth.getInstance().signOut();
        ((MainActivity) menuListener.profileFragment.getActivity()).logOut();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        FirebaseAuth.getInstance().signOut();
        ((MainActivity) menuListener.profileFragment.getActivity()).logOut();
    }
}
