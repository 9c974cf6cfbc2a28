/*
 * Gson model of one segment: a number, a float dif, and integer start and end values.
 */
package greyhound.xh.m.Models;

import com.google.gson.annotations.SerializedName;

public class frame {

    @SerializedName("nr")
    public int nr;

    @SerializedName("dif")
    public float dif;

    @SerializedName("start")
    public int start;

    @SerializedName("end")
    public int end;

    public float getDif() {return dif;}

    /**
     * Returns the int nr widened to float.
     */
    public float getNr() {
        return nr;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

}
