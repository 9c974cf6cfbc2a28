/*
 * Gson-mapped object holding a message, a tokenkey string, a success flag, a numeric id and a list
 * of playlist entries. Every field has both a getter and a setter, so the object can be filled by
 * Gson or built by hand before it is serialized.
 */
package greyhound.xh.m.Models.creditShop;

import com.google.gson.annotations.SerializedName;

import greyhound.xh.m.Models.games.playlist;

import java.util.List;

public class CreditRequest {
    @SerializedName("msg")
    private String msg;
    @SerializedName("tokenkey")
    private String tokenkey;
    @SerializedName("playlist")
    private List<playlist> playlist;
    @SerializedName("success")
    private boolean success;
    @SerializedName("id")
    private int id;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setTokenkey(String tokenkey) {
        this.tokenkey = tokenkey;
    }

    public String getTokenkey() {
        return tokenkey;
    }

    public void setPlaylist(List<playlist> playlist) {
        this.playlist = playlist;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object; it is
     * null when the JSON had no playlist key.
     */
    public List<playlist> getPlaylist() {
        return playlist;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * A missing success key reads as false, the default for a primitive boolean.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
