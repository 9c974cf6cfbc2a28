/*
 * Carries one ads server response as an event object; the setter swaps the payload.
 */
package greyhound.xh.m.Events;

import greyhound.xh.m.Models.ads;

public class adsEvent {

    private ads serverResponse;

    public adsEvent(ads r){
        serverResponse = r;
    };

    public ads getServerResponse() {
        return serverResponse;
    }

    public void setServerResponse(ads serverResponse) {
        this.serverResponse = serverResponse;
    }
}
