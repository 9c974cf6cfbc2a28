/*
 * Gson-mapped playlist entry in which two fields are named differently from their JSON keys.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

public class playlist {
    @SerializedName("logoUrl")
    public String logoUrl;
    @SerializedName("ads2display")
    public double ads2display;
    @SerializedName("name")
    public String name;
    /**
     * Holds the JSON description text, despite its name.
     */
    @SerializedName("description")
    public String dog3;
    /**
     * Holds the JSON credits number.
     */
    @SerializedName("credits")
    public double koef;
    @SerializedName("url_thumb")
    public String url_thumb;
    @SerializedName("order")
    public int order;



}
