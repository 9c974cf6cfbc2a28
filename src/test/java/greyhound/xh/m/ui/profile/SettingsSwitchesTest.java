/*
 * Tests that the notification and sound settings screens show and store five per-category flags
 * plus an All switch. Both screens run the same checkSwitches script. A predicate adapts the
 * script to each screen's storage: booleans for notifications, and a level of 1 for sounds.
 */
package greyhound.xh.m.ui.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.Predicate;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.R;

public class SettingsSwitchesTest extends AppTestBase {

    // All, dogs6, dogs8, horses6, horses8, promotions; the keys follow the same order without All.
    private static final int[] SWITCHES = {R.id.swAll, R.id.swDogs6, R.id.swDogs8, R.id.swHorses6, R.id.swHorses8, R.id.swPromotions};
    /**
     * KEYS has no entry for All, so stored strings have one digit fewer than shown strings.
     */
    private static final String[] KEYS = {"dogs6", "dogs8", "horses6", "horses8", "prom"};

    /**
     * Builds one digit per switch in SWITCHES order, 1 when checked; "010110" means dogs6, horses6
     * and horses8 are on.
     */
    private static String shown(Activity screen) {
        StringBuilder s = new StringBuilder();
        for (int id : SWITCHES) s.append(((Switch) screen.findViewById(id)).isChecked() ? 1 : 0);
        return s.toString();
    }

    /**
     * Builds one digit per key, read through the predicate under the given prefix.
     */
    private static String stored(String prefix, Predicate<String> on) {
        StringBuilder s = new StringBuilder();
        for (String key : KEYS) s.append(on.test(prefix + key) ? 1 : 0);
        return s.toString();
    }

    /** Starts with dogs6, horses6 and horses8 on. */
    private static void checkSwitches(Class<? extends Activity> type, String prefix, Predicate<String> on) {
        Activity screen = Robolectric.buildActivity(type).setup().get();
        assertEquals("010110", shown(screen));

        // Clicking each category flips it, so 1,0,1,1,0 becomes 0,1,0,0,1, which is stored as
        // "01001".
        for (int i = 1; i < SWITCHES.length; i++) screen.findViewById(SWITCHES[i]).performClick();
        assertEquals("01001", stored(prefix, on));

        // Turning All on switches every category on and stores each of them.
        screen.findViewById(R.id.swAll).performClick();
        assertEquals("111111", shown(screen));
        assertEquals("11111", stored(prefix, on));

        // A new screen must read the stored flags back, and it shows All checked because every
        // category is on.
        screen = Robolectric.buildActivity(type).setup().get();
        assertEquals("111111", shown(screen));
        screen.findViewById(R.id.swAll).performClick();
        // Turning All off clears the four race categories but leaves promotions on.
        assertEquals("000001", shown(screen));
        assertEquals("00001", stored(prefix, on));
    }

    @Test
    public void notificationSwitchesReadAndWriteTheirFlags() {
        for (String key : new String[]{"dogs6", "horses6", "horses8"}) app().setPrefBolean("not_" + key, true);

        checkSwitches(notificationsFragment.class, "not_", key -> app().getPrefBoolean(key, false));
    }

    @Test
    public void soundSwitchesReadAndWriteTheirLevels() {
        for (String key : new String[]{"dogs6", "horses6", "horses8"}) app().setPrefFloat("audio_" + key, 1);
        // dogs8 at 0.5 shows as off, because both the screen's starting state and the predicate
        // count only a level of 1 as on.
        app().setPrefFloat("audio_dogs8", 0.5f);

        checkSwitches(soundsFragment.class, "audio_", key -> app().getPrefFloat(key, 0) == 1);
    }
}
