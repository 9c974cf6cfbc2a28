/*
 * Tests NotificationManager under Robolectric against the login user's counts under
 * users/<uid>/badges. The tests cover a TextView badge that follows one count, clearing counts for
 * the constructor's type or a given type, and a listener that hands all counts or an error to a
 * Message callback.
 */
package greyhound.xh.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseError;

import org.junit.Before;
import org.junit.Test;

import greyhound.xh.m.Models.NotificationObject;

public class NotificationManagerTest extends AppTestBase {

    private static final String BADGES = "users/" + UID + "/badges";

    @Before
    public void logIn() {
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
    }

    @Test
    public void badgeShowsCountsUpToNinePlusAndHidesAtZeroOrMissing() {
        TextView badge = new TextView(app());
        // With no count stored, the badge must start hidden.
        new NotificationManager(badge, "friendRequest").listenNotifications();
        idle();
        assertEquals(View.GONE, badge.getVisibility());

        // Each pair is a written value and the expected text, where null means hidden. 8 shows as
        // 8, 9 shows 9+, 0 and a null write hide the badge, and 5 shows it again.
        Object[][] steps = {{8, "8"}, {9, "9+"}, {0, null}, {5, "5"}, {null, null}};
        for (Object[] step : steps) {
            db().write(BADGES + "/friendRequest", step[0]);
            idle();
            assertEquals(step[1] == null ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (step[1] != null) assertEquals(step[1], badge.getText().toString());
        }
    }

    @Test
    public void clearCallsWriteZeroAndNeedALoginUser() {
        db().loadJson(BADGES, "{\"friendRequest\":4,\"challengeRPS\":2,\"challengeTwoHearts\":1}");

        // clearNotification clears the type given to the constructor, while
        // clearNotificationForType takes the type as an argument and needs no view.
        new NotificationManager(new TextView(app()), "friendRequest").clearNotification();
        new NotificationManager().clearNotificationForType("challengeRPS");
        // With no login user, the third clear must leave its count at 1, so clearing is expected
        // to need a login user.
        app().setLoginUser(null);
        new NotificationManager().clearNotificationForType("challengeTwoHearts");

        // Counts read back as Long, so they are compared with 0L and 1L.
        assertEquals(0L, db().read(BADGES + "/friendRequest"));
        assertEquals(0L, db().read(BADGES + "/challengeRPS"));
        assertEquals(1L, db().read(BADGES + "/challengeTwoHearts"));
    }

    @Test
    public void listenAllHandsTheCountsOrTheErrorToTheCallback() {
        db().loadJson(BADGES, "{\"friendRequest\":2,\"challengeRPS\":1}");
        Object[] got = new Object[2];
        new NotificationManager().listenAllNotifications(message -> {
            got[0] = message.what;
            got[1] = message.obj;
            return true;
        });
        idle();

        // what 1 marks a successful read, and obj is the parsed NotificationObject. A type with no
        // stored count reads as 0.
        assertEquals(1, got[0]);
        NotificationObject counts = (NotificationObject) got[1];
        assertEquals(2, (int) counts.getFriendRequest());
        assertEquals(1, (int) counts.getChallengeRPS());
        assertEquals(0, (int) counts.getChallengeTwoHearts());

        // Refusing the badges path later reaches the same callback with what -3 and the
        // DatabaseError as obj, which shows the listener stays attached after its first reply.
        db().refuse(BADGES);
        idle();
        assertEquals(-3, got[0]);
        assertTrue(got[1] instanceof DatabaseError);
    }
}
