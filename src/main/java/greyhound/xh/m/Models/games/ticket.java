/*
 * Gson-mapped ticket carrying its gameid, gameNo, type and value, a float koef, val and winVal
 * amounts, a status, a win flag and a time. Several fields are untyped Object and need a type
 * check before use.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

public class ticket
{
    @SerializedName("displaytime")
    public Object displaytime;
    @SerializedName("uid")
    public Object uid;
    @SerializedName("win")
    public boolean win;
    @SerializedName("gameNo")
    public Long gameNo;
    @SerializedName("winVal")
    public Long winVal;
    @SerializedName("koef")
    public float koef;
    @SerializedName("nickname")
    public Object nickname;
    @SerializedName("type")
    public String type;
    @SerializedName("time")
    public Long time;
    @SerializedName("val")
    public Long val;
    @SerializedName("gameid")
    public String gameid;
    @SerializedName("id")
    public String id;
    @SerializedName("value")
    public String value;
    @SerializedName("credits")
    public Object credits;
    @SerializedName("completed")
    public Object completed;
    @SerializedName("gametype")
    public String gametype;
    @SerializedName("status")
    public String status;
    @SerializedName("no")
    public Object no;



    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public float getKoef() {
        return koef;
    }

    public boolean isWin() {
        return win;
    }

    /**
     * val is a boxed Long, so unboxing it here throws NullPointerException when the JSON had no
     * val; getWinVal and getTime behave the same way for their fields.
     */
    public long getVal() {
        return val;
    }

    public long getWinVal() {
        return winVal;
    }

    public String getGameid() {
        return gameid;
    }

    /**
     * Returns the boxed Long unchanged, so a missing gameNo comes back as null instead of
     * throwing.
     */
    public Long getGameNo() {
        return gameNo;
    }

    public long getTime() {
        return time;
    }

    public String getGametype() {
        return gametype;
    }
}
