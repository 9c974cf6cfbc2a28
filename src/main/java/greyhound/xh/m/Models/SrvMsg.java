package greyhound.xh.m.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's reply: whether the call succeeded, a message, and the id of the string resource
 * that tells the user about it.
 */
public class SrvMsg {
    @SerializedName("success")
    public boolean success;
    @SerializedName("msg")
    public String msg;
    @SerializedName("id")
    public String id;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getId() {
        return id;
    }
}
