/*
 * Gson-mapped koef tables for one game: place and win as float lists, the underUp and oddEven
 * pairs, a three-level matrica123 and a two-level matrica12. betSlip.addTris indexes matrica123 by
 * each dog number minus one, so the nesting order decides which dog is first, second and third.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class dog6 {
    @SerializedName("place")
    public List<Float> place;
    @SerializedName("underUp")
    public underUp underUp;
    @SerializedName("oddEven")
    public oddEven oddEven;
    @SerializedName("win")
    public List<Float> win;
    @SerializedName("matrica123")
    public List<List<List<koef>>> matrica123;
    @SerializedName("matrica12")
    public List<List<koef>> matrica12;

    public List<List<List<koef>>> getMatrica123() {
        return matrica123;
    }

    public List<List<koef>> getMatrica12() {
        return matrica12;
    }

    public List<Float> getPlace() {
        return place;
    }

    public List<Float> getWin() {
        return win;
    }

    public oddEven getOddEven() {
        return oddEven;
    }

    public underUp getUnderUp() {
        return underUp;
    }
}
