/*
 * Serializable Gson model of a profile: nickname, uid, photo path, float credits, and a date typed
 * Object so Gson accepts any JSON type for it.
 */
package greyhound.xh.m.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class userprofile implements Serializable {

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("date")
    public Object date;

    @SerializedName("uid")
    public String uid;

    @SerializedName("credits")
    public float credits;

    /**
     * Mapped from the key photo_path, whereas User reads photoPath.
     */
    @SerializedName("photo_path")
    public String photo_path;

    public float getCredits() {
        return credits;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto_path(){
        return photo_path;
    }

    public String getUid() {
        return uid;
    }

}
