/*
 * Turns taps on the profile rows into actions by comparing the position with the
 * Constants.FragmentPositionProfile values. Four positions start a settings activity, one opens an
 * email chooser for feedback, and one asks to confirm sign-out. A position that matches none of
 * them does nothing, and long presses are ignored. A confirmed sign-out stores the database root
 * and token query on the fragment and hands the single read to LogoutListener, which completes the
 * logout.
 */
package greyhound.xh.m.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.FirebaseDatabase;

import greyhound.xh.m.Constants;
import greyhound.xh.m.Helpers.RecyclerItemClickListener;
import greyhound.xh.m.R;

class ProfileMenuClickListener implements RecyclerItemClickListener.OnItemClickListener {
    /**
     * Supplies the context, strings and activity starts, and holds the root and fcmToken fields
     * that sign-out fills; LogoutListener reaches the fragment through this field.
     */
    final ProfileFragment profileFragment;

    ProfileMenuClickListener(ProfileFragment fragment) {
        profileFragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {

        if (position == Constants.FragmentPositionProfile.LANGUAGE) {//language_settings
            Intent profileIntent = new Intent(profileFragment.getActivity(), languageFragment.class);
            profileFragment.startActivity(profileIntent);


        } else if (position == Constants.FragmentPositionProfile.LEGAL) {//legal
            Intent profileIntent = new Intent(profileFragment.getActivity(), LegalFragment.class);
            profileFragment.startActivity(profileIntent);
        } else if (position == Constants.FragmentPositionProfile.NOTIFICATIONS) {//notifications
            Intent profileIntent = new Intent(profileFragment.getActivity(), notificationsFragment.class);
            profileFragment.startActivity(profileIntent);
        } else if (position == Constants.FragmentPositionProfile.SOUNDS) {//sounds
            Intent profileIntent = new Intent(profileFragment.getActivity(), soundsFragment.class);
            profileFragment.startActivity(profileIntent);
        } else if (position == Constants.FragmentPositionProfile.SEND_FEEDBACK) {//feedback
            // ACTION_SENDTO takes the recipient from the data URI, built here from a string
            // resource; the subject, body and chooser title also come from string resources.
            Intent Email = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            Email.setData(Uri.parse(profileFragment.getString(R.string.support_jubamba_email)));
            Email.putExtra(Intent.EXTRA_SUBJECT, profileFragment.getString(R.string.feedback_from));
            Email.putExtra(Intent.EXTRA_TEXT, profileFragment.getString(R.string.hello));
            profileFragment.startActivity(Intent.createChooser(Email, profileFragment.getString(R.string.send_feedback)));
        } else if (position == Constants.FragmentPositionProfile.SIG_OUT) {//sign out
            new MaterialDialog.Builder(profileFragment.getActivity())
                    .content(R.string.logout_question)
                    .positiveText(R.string.logout)
                    .negativeText(R.string.cancel)
                    .negativeColor(ContextCompat.getColor(profileFragment.getContext(), R.color.tangerine))
                    .positiveColor(ContextCompat.getColor(profileFragment.getContext(), R.color.tangerine))
                    .onPositive((dialog, which) -> {
                        // Cleared before the token read begins, so the list is emptied even if
                        // that read is later cancelled.
                        Constants.clearPublicTempInvitedList();

                        profileFragment.root = FirebaseDatabase.getInstance().getReference();
                        // Assumes a logged-in user, because a null from getLoginUser() would throw
                        // here.
                        profileFragment.fcmToken = profileFragment.root.child("usersConfigurations").child(profileFragment.getApp().getLoginUser().getUid()).child("fcmTokens");
                        // Inside the lambda, this is the click listener itself, which
                        // LogoutListener uses to reach the fragment and its activity.
                        profileFragment.fcmToken.addListenerForSingleValueEvent(new LogoutListener(this));
                    })
                    .onNegative((dialog, which) -> {
                    })
                    .show();

        }
    }

    @Override
    public void onLongItemClick(View view, int position) {

    }
}
