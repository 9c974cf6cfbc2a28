/*
 * Gson-mapped pair of double values read from the JSON keys under and up, each 0 when missing.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

public class underUp {
    @SerializedName("under")
    public double under;
    @SerializedName("up")
    public double up;

    public double getUnder() {
        return under;
    }

    public double getUp() {
        return up;
    }
}
