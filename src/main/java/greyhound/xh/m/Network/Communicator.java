/*
 * Reads user, profile and ad data from Firebase Realtime Database and republishes each result on
 * the shared Otto bus as an event object. Each public method attaches a listener whose callback
 * deserializes the snapshot, drops it silently when the result is null, and otherwise wraps it
 * through a private producer method before posting. A cancelled read in any listener becomes an
 * ErrorEvent carrying the database message. The two profile reads also store credits in the App
 * preferences under "credits" before posting.
 */
package greyhound.xh.m.Network;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.otto.Produce;

import greyhound.xh.m.Application.App;
import greyhound.xh.m.Events.ErrorEvent;
import greyhound.xh.m.Events.UserEvent;
import greyhound.xh.m.Events.UserProfileEvent;
import greyhound.xh.m.Events.adsEvent;
import greyhound.xh.m.Events.userCreditsEvent;
import greyhound.xh.m.Models.User;
import greyhound.xh.m.Models.ads;
import greyhound.xh.m.Models.userprofile;

public class Communicator {

    private static Communicator instance;

    /**
     * Creates one shared instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static Communicator getInstance() {
        if (instance == null) {
            instance = new Communicator();

        }
        return instance;
    }



    /* PROFILE INFO RETRIEVAL */

    public void getUserInfo(String userNickname) {
        // Reads users/<nickname> once. A missing node deserializes to null and posts nothing, so
        // subscribers get neither a UserEvent nor an ErrorEvent in that case.
        FirebaseDatabase.getInstance().getReference("users").child(userNickname).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot data) {
                User user = data.getValue(User.class);
                if (user != null) {
                    BusProvider.getInstance().post(produceUserData(user));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                BusProvider.getInstance().post(produceErrorEvent(error.getMessage()));
            }
        });

    }

    public void getUserProfileInfo() {
        // The nickname key comes from the logged-in user, so a login user must be set before this
        // call. This listener stays attached and runs again, storing credits and posting, on every
        // later change to the node.
        FirebaseDatabase.getInstance().getReference("nicknames")
                .child(((App) App.getContext()).getLoginUser().getNickname())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot data) {
                        userprofile up = data.getValue(userprofile.class);
                        if (up != null) {

                            ((App) App.getContext()).setPrefFloat("credits", up.getCredits());
                            BusProvider.getInstance().post(produceUserProfile(up));

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        BusProvider.getInstance().post(produceErrorEvent(error.getMessage()));
                    }
                });
    }

    public void refreshCredits() {
        // This follows the same path and handling as getUserProfileInfo but reads only once,
        // giving a one-shot refresh of the credits preference and the profile event.
        FirebaseDatabase.getInstance().getReference("nicknames")
                .child(((App) App.getContext()).getLoginUser().getNickname())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot data) {
                        userprofile up = data.getValue(userprofile.class);

                        if (up != null) {

                            ((App) App.getContext()).setPrefFloat("credits", up.getCredits());
                            BusProvider.getInstance().post(produceUserProfile(up));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        BusProvider.getInstance().post(produceErrorEvent(error.getMessage()));
                    }
                });

    }


    /* ads */

    public void getBannerAndReward() {
        // Deserializes the entire ads node into one ads object.
        FirebaseDatabase.getInstance().getReference("ads").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot data) {
                ads adsObject = data.getValue(ads.class);
                if (adsObject != null) {
                    BusProvider.getInstance().post(produceAds(adsObject));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                BusProvider.getInstance().post(produceErrorEvent(error.getMessage()));
            }
        });

    }


    // producers

    @Produce
    private Object produceUserData(User usr) {
        // Each producer only wraps its argument in a new event; the listener callbacks post the
        // result themselves.
        return new UserEvent(usr);
    }

    @Produce
    private UserProfileEvent produceUserProfile(userprofile userProfile) {
        return new UserProfileEvent(userProfile);
    }

    @Produce
    private Object produceErrorEvent(final String errmsg) {
        return new ErrorEvent(errmsg);
    }


    @Produce
    private adsEvent produceAds(ads ad) {
        return new adsEvent(ad);
    }

    @Produce
    private userCreditsEvent produceUserCredits(final float credits) {
        return new userCreditsEvent(credits);
    }


}
