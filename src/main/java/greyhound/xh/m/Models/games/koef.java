/*
 * Gson-mapped table cell holding up to three dog numbers and a boxed Float koef that stays null
 * when omitted.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

public class koef {
    @SerializedName("dog1")
    public int dog1;
    @SerializedName("dog2")
    public int dog2;
    @SerializedName("k")
    public Object k;
    @SerializedName("dog3")
    public int dog3;
    @SerializedName("koef")
    public Float koef;
}
