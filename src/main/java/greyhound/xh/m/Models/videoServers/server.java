/*
 * Gson-mapped video server entry that holds a URL, a type and a status as strings, readable
 * through the getters or directly through the public fields.
 */
package greyhound.xh.m.Models.videoServers;

import com.google.gson.annotations.SerializedName;

public class server {

    public String getVideoServerUrl() {
        return videoServerUrl;
    }

    @SerializedName("videoServerUrl")
    public String videoServerUrl;

    public String getType() {
        return type;
    }

    @SerializedName("type")
    public String type;

    public String getStatus() {
        return status;
    }

    @SerializedName("status")
    public String status;

}
