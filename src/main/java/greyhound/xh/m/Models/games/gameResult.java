/*
 * Gson-mapped outcome of one game: its id, gameNo, result string, video data, totals and completed
 * flag. The ticket collections and ticket totals arrive as untyped Object values.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

public class gameResult {
    @SerializedName("id")
    public String id;
    @SerializedName("winTickets")
    public Object winTickets;
    @SerializedName("completed")
    public boolean completed;
    @SerializedName("tickets")
    public Object tickets;
    @SerializedName("totalTicketsWin")
    public Object totalTicketsWin;
    @SerializedName("lostTickets")
    public Object lostTickets;
    /**
     * Boxed Long, so getGameNo returns null when the key is missing, unlike the primitive time and
     * totalWin, which default to 0.
     */
    @SerializedName("gameNo")
    public Long gameNo;
    @SerializedName("video")
    public String video;
    @SerializedName("time")
    public long time;
    @SerializedName("result")
    public String result;
    @SerializedName("videolength")
    public long videolength;
    @SerializedName("totalTickets")
    public Object totalTickets;
    @SerializedName("totalWin")
    public long totalWin;

    public String getId() {
        return id;
    }

    public boolean isCompleted() {
        return completed;
    }

    public Long getGameNo() {
        return gameNo;
    }

    public String getResult() {
        return result;
    }
}
