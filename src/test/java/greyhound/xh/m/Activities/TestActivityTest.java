/*
 * Builds TestActivity under Robolectric and checks for its notification switches, its header
 * title, and that exactly one media player was started. Every media player needs media info for
 * its data source before it can prepare, so a provider supplies it for any source. A create
 * listener collects the shadow of each player.
 */
package greyhound.xh.m.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import greyhound.xh.m.R;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsTheNotificationSwitchesAndPlaysTheCoinSound() {
        // MediaInfo(500, 0) gives a 500 ms duration and no preparation delay, so a player started
        // during setup can reach STARTED at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();

        assertNotNull(screen.findViewById(R.id.swPromotions));
        // The header is the first child of the swAll switch's parent, and its second child is
        // expected to hold the title.
        ViewGroup header = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.swAll).getParent()).getChildAt(0);
        assertEquals(screen.getString(R.string.notifications), ((TextView) header.getChildAt(1)).getText().toString());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
