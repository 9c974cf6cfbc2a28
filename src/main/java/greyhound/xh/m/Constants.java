/*
 * Holds the app's shared constant values, grouped into nested classes by the screen or feature
 * they serve, plus one mutable static map, friendRequesMade, that clearPublicTempInvitedList
 * empties. Most values are int or String codes compared by equality, so each one must stay
 * distinct from the others in its own group. Nested classes other than StatusHandler are inner
 * classes. Their constants can still be read as Constants.X.NAME without an instance, because
 * every field in them is a compile-time constant.
 */
package greyhound.xh.m;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Constants {
    /**
     * Package-private, static and unsynchronised, so every caller in the package shares one map
     * for the life of the process. Concurrent access from several threads is not guarded here.
     */
    static HashMap<String, String> friendRequesMade = new HashMap<String, String>();

    /**
     * Removes every entry, leaving the map empty but keeping the same instance, so references held
     * elsewhere stay valid. An already empty map is a no-op.
     */
    public static void clearPublicTempInvitedList() {
        // Deleting through the iterator rather than through the map during iteration avoids a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, String>> it = friendRequesMade.entrySet().iterator(); it.hasNext();
                ) {
            it.next();
            it.remove();
        }
    }

    /**
     * Same pattern as HelperFunctions.DateFunctions.dateFormat, but the two are separate fields,
     * so editing one does not change the other. Example output: "05 Mar 2021".
     */
    public static final String dateFormat = "dd MMM yyyy";

    /**
     * Indexes 0 to 5 in one contiguous run, suited to positional lookups such as a pager or list
     * index.
     */
    public class FragmentPositionDashboard {
        public static final int fragmentGameDogs6 = 0;
        public static final int fragmentGameHorses6 = 1;
        public static final int fragmentGameDogs8 = 2;
        public static final int fragmentGameHorses8 = 3;
        public static final int EarnCreditsFragment = 4;
        public static final int ProfileFragment = 5;
    }

    public class FragmentPositionProfile {
        /**
         * -1 falls outside the 0 to 5 run of the other entries, so it cannot be used as a list or
         * pager index.
         */
        public static final int TRANSACTIONS = -1;
        public static final int LANGUAGE = 0;
        public static final int LEGAL = 1;
        public static final int NOTIFICATIONS = 2;
        public static final int SOUNDS = 3;
        public static final int SEND_FEEDBACK = 4;
        public static final int SIG_OUT = 5;
    }

    public class JubiSize {
        public static final int JUBI20 = 20;
        public static final int JUBI40 = 40;
        public static final int JUBI60 = 60;
    }

    /**
     * Codes are strings, so compare them with equals rather than as numbers. They run from 302 to
     * 319, and 318 has no entry.
     */
    public class NotificationCode {
        public static final String YOU_WON = "302";
        public static final String CLUEPO_STARTS_IN_FIVE_MINUTES = "303";
        public static final String ARE_YOU_READY_FOR_CLUEPO = "304";
        public static final String YOU_ARE_QUALIFIED = "305";
        public static final String YOUR_TICKED_HAVE_PASSED_FOR_THE_NEXT_ROUND = "306";
        public static final String YOU_ARE_NOT_QUALIFIED = "307";
        public static final String BETTER_LUCK_NEXT_TIME = "308";
        public static final String CLUEPO_STARTS_IN_ONE_HOUR = "309";
        public static final String YOU_HAVE_FRIEND_REQUEST = "310";
        public static final String YOU_REQUEST_IS_ACCEPTED = "311";
        public static final String FRIEND_REQUEST = "312";
        public static final String ACCEPTED = "313";
        public static final String YOU_HAVE_A_CHALLANGE_REQUEST = "314";
        public static final String CHALLANGE_REQUEST = "315";
        public static final String CHALLENGE_REQUEST_ACCEPTED_RPS = "316";
        public static final String CHALLENGE_REQUEST_ACCEPTED_TWOHEARTS = "317";
        public static final String YOUR_OPPONENT_IS_READY = "319";
    }

    public class NotificationType {
        public static final String FRIEND_REQUEST = "friendRequest";
        public static final String CHALLENGE_RPS = "challengeRPS";
        public static final String CHALLENGE_TWOHEARTS = "challengeTwoHearts";
    }

    public class GameType {
        public static final String GAME_TYPE = "game_type";
        public static final String TWO_HEARTS = "2hearts";
        public static final String RPS = "RPS";
    }

    public class ChallengeFragmentPositions {
        public static final int ALL_CHALLENGES = 0;
        public static final int CHALLENGES_RECEIVED = 1;
        public static final int CHALLENGES_SENT = 2;
    }

    public class FriendsFragmentPositions {
        public static final int FRIENDS = 0;
        public static final int INVITES_SENT = 1;
        public static final int REQUESTS = 2;
    }

    public class FriendsAdapterType {
        public static final int FRIENDS_LIST = 1;
        public static final int FRIENDS_REQUEST = 2;
        public static final int FRIENDS_INVITE = 3;
        public static final int FRIENDS_INVITES_SENT = 4;
    }

    public class FriendsChallengeModeAdapterType {
        public static final int CHALLENGE_REQUEST_FROM_A_FRIEND = 1;
        public static final int YOU_INVITED_A_FRIEND = 2;
        public static final int START_GAME = 3;
        public static final int EARN_MORE_COINS = 4;
        public static final int INVITE_A_FRIEND = 5;
        public static final int RESUME_GAME = 6;
        public static final int GAME_PAUSED = 7;
        public static final int GAME_FINISHED = 8;
        public static final int GAME_PLAYING = 9;
    }

    public class FriendDialogMenuItems {
        public static final int REMOVE = 0;
        public static final int BLOCK = 1;
    }

    /**
     * Negative values mark failure outcomes and positive values mark progress or success. Values
     * are neither contiguous nor ordered (3 is unused, and 85, 33 and 99 follow 16), so don't
     * treat them as a range.
     */
    public static class StatusHandler {
        public static final int ERROR = -3;
        public static final int NO_INTERNET_ERROR = -2;
        public static final int NOT_FOUND = -1;
        public static final int SUCCESS = 1;
        public static final int CONNECTION_ESTABILISHED = 2;
        public static final int DOWNLOADING = 4;
        public static final int DENIED = 5;
        public static final int INSERTING_BIG_DATA = 6;
        public static final int EXAMS_DOWNLOADED = 7;
        public static final int UPDATE_STARTED = 8;
        public static final int UPDATE_STOPPED = 9;
        public static final int DATABASE_IS_UPDATED = 10;
        public static final int CHECKING_FOR_UPDATE = 11;
        public static final int DOWNLOAD_FINISHED_SUCCESS = 12;
        public static final int ITEM_ADDED = 13;
        public static final int ITEM_CHANGED = 14;
        public static final int ITEM_REMOVED = 15;
        public static final int ITEM_ERROR = 16;
        public static final int GROUPS_DOWNLOADED = 85;
        public static final int CATEGORIES_DOWNLOADED = 33;
        public static final int SENTENCES_DOWNLOADED = 99;
    }

    /**
     * Two pairs share a value: REQUEST_CAMERA and REQUEST_IMAGE_CAPTURE are both 1, and
     * REQUEST_STORAGE and RESULT_LOAD_IMG are both 2. A switch cannot use both names of a pair as
     * separate case labels, and an equality check cannot tell them apart.
     */
    public class PermissionType {
        public static final int REQUEST_CAMERA = 1;
        public static final int REQUEST_IMAGE_CAPTURE = 1;
        public static final int REQUEST_STORAGE = 2;
        public static final int RESULT_LOAD_IMG = 2;
        public static final int REQUEST_CAM_STORAGE = 3;
    }

    public class ExtrasObjectType {
        public static final int INT = 1;
        public static final int STRING = 2;
    }
}
