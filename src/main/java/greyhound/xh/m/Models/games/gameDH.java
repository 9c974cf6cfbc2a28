/*
 * Gson-mapped state of one game as received in JSON: its number, times, video fields, status and
 * result strings, and a dog6 koef table. Fields typed Object take whatever Gson builds for that
 * JSON value, such as maps, lists, strings or Double numbers. betSlip.addTris reads getKoef() to
 * price tris bets. gameFrames is the only field with a setter.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

import greyhound.xh.m.Models.dog;

import java.util.List;

public class gameDH {

    @SerializedName("gameNo")
    public int gameNo;
    @SerializedName("gameFrames")
    public List<dog> gameFrames;
    /**
     * Object fields must be checked for their runtime type before a cast, since Gson picks the
     * type from the JSON value.
     */
    @SerializedName("gameInterval")
    public Object gameInterval;
    @SerializedName("id")
    public String id;
    /**
     * These are primitive longs, so a missing key reads as 0 rather than null.
     */
    @SerializedName("timeEnd")
    public long timeEnd;
    @SerializedName("gameType")
    public String gameType;
    @SerializedName("gameEnd")
    public Object gameEnd;
    @SerializedName("video")
    public String video;
    @SerializedName("videoServerUrl")
    public String videoServerUrl;

    /**
     * This is null when the JSON has no koef key, and betSlip.addTris then throws
     * NullPointerException on getKoef().getMatrica123().
     */
    @SerializedName("koef")
    public dog6 koef;
    @SerializedName("track")
    public String track;
    @SerializedName("waitInterval")
    public Object waitInterval;
    @SerializedName("time")
    public long time;
    @SerializedName("betVal")
    public Object betVal;
    @SerializedName("nextaction")
    public Object nextaction;
    @SerializedName("winnerSet")
    public Object winnerSet;
    @SerializedName("result")
    public String result;
    @SerializedName("actiontime")
    public long actiontime;
    @SerializedName("online")
    public boolean online;
    @SerializedName("videotime")
    public long videotime;
    @SerializedName("videolength")
    public double videolength;
    @SerializedName("status")
    public String status;
    @SerializedName("started")
    public Object started;

    public String getVideoServerUrl() {
        return videoServerUrl;
    }


    public long getTime() {
        return time;
    }

    public dog6 getKoef() {
        return koef;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getVideo() {
        return video;
    }

    public String getResult() {
        return result;
    }

    public long getActiontime() {
        return actiontime;
    }

    public int getGameNo() {
        return gameNo;
    }

    public String getGameType() {
        return gameType;
    }

    public boolean isOnline() {
        return online;
    }

    public long getVideotime() {
        return videotime;
    }

    public double getVideolength() {
        return videolength;
    }

    /**
     * Stores the given list reference, replacing the list Gson parsed.
     */
    public void setGameFrames(List<dog> gameFrames) {
        this.gameFrames = gameFrames;
    }

    public List<dog> getGameFrames() {
        return gameFrames;
    }

    public String getTrack() {
        return track;
    }
}
