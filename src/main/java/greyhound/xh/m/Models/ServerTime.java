/*
 * Gson model carrying the server's time value as a long, 0 if the key is absent.
 */
package greyhound.xh.m.Models;

import com.google.gson.annotations.SerializedName;

public class ServerTime {

    @SerializedName("time")
    public long time;

    public long getTime() {
        return time;
    }

}
