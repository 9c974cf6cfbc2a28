/*
 * Gson-mapped pair of double values read from the JSON keys odd and even, each 0 when missing.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

public class oddEven {
    @SerializedName("odd")
    public double odd;
    @SerializedName("even")
    public double even;

    public double getEven() {
        return even;
    }

    public double getOdd() {
        return odd;
    }
}
