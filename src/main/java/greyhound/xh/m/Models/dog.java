/*
 * Gson model with a number and a list of frame segments, plus an unannotated boxed left value that
 * stays null until setLeft or the JSON supplies it.
 */
package greyhound.xh.m.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class dog {

    @SerializedName("nr")
    public int nr;

    @SerializedName("seg")
    public List<frame> seg;

    public Float left;

    public int getNr() {
        return nr;
    }

    public List<frame> getSeg() {
        return seg;
    }

    public Float getLeft() {return left;}

    public void setLeft(Float l) {left = l;}

}
