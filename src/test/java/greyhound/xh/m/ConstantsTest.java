/*
 * Checks that clearPublicTempInvitedList empties the shared friendRequesMade map in place, so any
 * code holding the old reference sees it empty.
 */
package greyhound.xh.m;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;

public class ConstantsTest {

    @Test
    public void clearPublicTempInvitedListEmptiesTheSameMap() {
        HashMap<String, String> invited = Constants.friendRequesMade;
        invited.put("uid-bora", "sent");
        invited.put("uid-dea", "sent");

        Constants.clearPublicTempInvitedList();
        // assertSame proves the field was not reassigned to a new map.
        assertSame(invited, Constants.friendRequesMade);
        assertTrue(invited.isEmpty());
    }
}
