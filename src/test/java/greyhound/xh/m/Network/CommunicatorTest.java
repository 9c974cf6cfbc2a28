/*
 * Tests Communicator's reads under Robolectric by watching what they post on the Otto bus. Before
 * each test a registered user with 250 credits becomes the login user, and a Catcher is registered
 * on BusProvider's bus. The Catcher is unregistered afterwards so later tests do not receive these
 * events. next runs the main looper, expects exactly one event and removes it, so each read starts
 * from an empty list.
 */
package greyhound.xh.m.Network;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.Events.ErrorEvent;
import greyhound.xh.m.Events.UserEvent;
import greyhound.xh.m.Events.UserProfileEvent;
import greyhound.xh.m.Events.adsEvent;

public class CommunicatorTest extends AppTestBase {

    /**
     * Records every event type the reads post, in order of arrival. Otto matches each public
     * handler to events by its Subscribe annotation and its parameter type.
     */
    public static class Catcher {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onUser(UserEvent e) {
            events.add(e);
        }

        @Subscribe
        public void onProfile(UserProfileEvent e) {
            events.add(e);
        }

        @Subscribe
        public void onAds(adsEvent e) {
            events.add(e);
        }

        @Subscribe
        public void onError(ErrorEvent e) {
            events.add(e);
        }
    }

    private final Catcher catcher = new Catcher();

    @Before
    public void listen() {
        app().setLoginUser(registeredUser(UID, "anamaria", 250));
        BusProvider.getInstance().register(catcher);
    }

    @After
    public void stopListening() {
        BusProvider.getInstance().unregister(catcher);
    }

    /**
     * The exact-size assertion also catches a read that posts twice or posts nothing.
     */
    private Object next() {
        idle();
        assertEquals(1, catcher.events.size());
        return catcher.events.remove(0);
    }

    @Test
    public void userAndAdsReadsPostTheirEvents() {
        Communicator.getInstance().getUserInfo(UID);
        assertEquals("anamaria", ((UserEvent) next()).getServerResponse().getNickname());

        Communicator.getInstance().getBannerAndReward();
        // The ad read's banner list is expected to hold a single unit id.
        assertEquals(Collections.singletonList("ca-app-pub-3940256099942544/6300978111"), ((adsEvent) next()).getServerResponse().getBanner());

        // An unknown uid must post nothing at all, neither a UserEvent nor an ErrorEvent.
        Communicator.getInstance().getUserInfo("uid-nobody");
        idle();
        assertEquals(0, catcher.events.size());
    }

    @Test
    public void creditReadsStoreThePreferenceAndPostTheProfile() {
        Communicator.getInstance().refreshCredits();
        assertEquals(250f, ((UserProfileEvent) next()).getServerResponse().getCredits(), 0);
        // refreshCredits must also store the credits as a float preference.
        assertEquals(250f, app().getPrefFloat("credits", 0), 0);

        Communicator.getInstance().getUserProfileInfo();
        assertEquals(250f, ((UserProfileEvent) next()).getServerResponse().getCredits(), 0);

        // refreshCredits read once; getUserProfileInfo keeps listening.
        db().write("nicknames/anamaria/credits", 300);
        // next requires exactly one event after the write, so any second event would fail here.
        // The stored preference must also follow the new value of 300.
        assertEquals(300f, ((UserProfileEvent) next()).getServerResponse().getCredits(), 0);
        assertEquals(300f, app().getPrefFloat("credits", 0), 0);
    }

    @Test
    public void refusedReadsPostTheirMessage() {
        // After the refusal, the four calls must post exactly four events. Each cast would fail on
        // any other type, and each must carry "Permission denied".
        db().refuse("");
        Communicator.getInstance().getUserInfo(UID);
        Communicator.getInstance().getUserProfileInfo();
        Communicator.getInstance().refreshCredits();
        Communicator.getInstance().getBannerAndReward();
        idle();

        assertEquals(4, catcher.events.size());
        for (Object e : catcher.events) assertEquals("Permission denied", ((ErrorEvent) e).getErrorMsg());
    }
}
