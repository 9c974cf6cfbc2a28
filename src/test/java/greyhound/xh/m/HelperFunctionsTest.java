/*
 * Tests HelperFunctions' timestamp formatting, log2 and current-time helpers. Tests change the
 * default Locale and TimeZone, and restoreDefaults puts back the values captured when the test
 * instance was created.
 */
package greyhound.xh.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class HelperFunctionsTest {

    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreDefaults() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void fullTimeStampDateReadsSecondsInTheDefaultZone() {
        Locale.setDefault(Locale.ENGLISH);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        // The argument is in seconds. Moving the default zone two hours east makes the same
        // instant read two hours later, past midnight into the next day.
        assertEquals("14 Nov 2023 at 22:13:20", HelperFunctions.DateFunctions.getFullTimeStampDate(1700000000L));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        assertEquals("15 Nov 2023 at 00:13:20", HelperFunctions.DateFunctions.getFullTimeStampDate(1700000000L));
    }

    @Test
    public void log2RoundsToAWholeNumber() {
        Locale.setDefault(Locale.ENGLISH);
        // log2 returns text: -1 gives NaN, 0 gives -Infinity, and 6 (about 2.585) rounds up to 3,
        // the same as 8.
        String[] expected = {"NaN", "-Infinity", "3", "3"};
        int[] x = {-1, 0, 6, 8};
        for (int i = 0; i < x.length; i++) assertEquals("log2(" + x[i] + ")", expected[i], HelperFunctions.log2(x[i]));
    }

    @Test
    public void currentTimeIsInWholeSeconds() {
        long before = System.currentTimeMillis() / 1000;
        long now = HelperFunctions.getCurrentTimeInTimestamp();
        // The helper must return whole seconds that lie between the readings taken before and
        // after the call.
        assertTrue(before <= now && now <= System.currentTimeMillis() / 1000);
    }
}
