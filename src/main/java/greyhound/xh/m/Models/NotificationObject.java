/*
 * Gson model of three counters, challengeRPS, challengeTwoHearts and friendRequest, each read from
 * and written to the JSON key of the same name.
 */
package greyhound.xh.m.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationObject {

    @SerializedName("challengeRPS")
    @Expose
    private Integer challengeRPS;
    @SerializedName("challengeTwoHearts")
    @Expose
    private Integer challengeTwoHearts;
    @SerializedName("friendRequest")
    @Expose
    private Integer friendRequest;

    /**
     * Gson calls this no-arg constructor, so a counter missing from the JSON stays 0 rather than
     * null; an explicit JSON null still sets null.
     */
    public NotificationObject() {
        this.challengeRPS = 0;
        this.challengeTwoHearts = 0;
        this.friendRequest = 0;
    }

    public Integer getChallengeRPS() {
        return challengeRPS;
    }

    public void setChallengeRPS(Integer challengeRPS) {
        this.challengeRPS = challengeRPS;
    }

    public Integer getChallengeTwoHearts() {
        return challengeTwoHearts;
    }

    public void setChallengeTwoHearts(Integer challengeTwoHearts) {
        this.challengeTwoHearts = challengeTwoHearts;
    }

    public Integer getFriendRequest() {
        return friendRequest;
    }

    public void setFriendRequest(Integer friendRequest) {
        this.friendRequest = friendRequest;
    }

}
