/*
 * Builds a user's badges path: uid "u1" gives "users/u1/badges".
 */
package greyhound.xh.m.Helpers;

public class FirebaseKeys {

    public static String notifications(String uid) {
        return String.format("users/%s/badges", uid);
    }

}
