/*
 * Carries one float server response as an event object; the setter replaces it.
 */
package greyhound.xh.m.Events;

public class userCreditsEvent {

    private float serverResponse;

    public userCreditsEvent(float r){
        serverResponse = r;
    };

    public float getServerResponse() {
        return serverResponse;
    }

    public void setServerResponse(float serverResponse) {
        this.serverResponse = serverResponse;
    }
}
