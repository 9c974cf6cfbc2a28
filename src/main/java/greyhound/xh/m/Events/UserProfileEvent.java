/*
 * Carries one userprofile server response as an event object; the setter swaps the payload in
 * place.
 */
package greyhound.xh.m.Events;

import greyhound.xh.m.Models.userprofile;

public class UserProfileEvent {

    private userprofile serverResponse;

    public UserProfileEvent(userprofile r){
        serverResponse = r;
    };

    public userprofile getServerResponse() {
        return serverResponse;
    }

    public void setServerResponse(userprofile serverResponse) {
        this.serverResponse = serverResponse;
    }
}
