package greyhound.xh.m.Events;

import greyhound.xh.m.Models.User;

/**
 * Carries a User read from the server, the same way UserProfileEvent does.
 */
public class UserEvent {

    private User serverResponse;

    public UserEvent(User r) {
        serverResponse = r;
    }

    public User getServerResponse() {
        return serverResponse;
    }
}
