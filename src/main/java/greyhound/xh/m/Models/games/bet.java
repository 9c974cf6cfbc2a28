/*
 * Gson-mapped single bet made of a type and value pair, a float koef and a position number no.
 * betSlip treats two bets as the same when type and value match, and it keeps no in sequence.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

public class bet {

    @SerializedName("no")
    public int no;
    @SerializedName("koef")
    public float koef;
    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;

    public float getKoef() {
        return koef;
    }

    public int getNo() {
        return no;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setKoef(float koef) {
        this.koef = koef;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Leaves no at 0; betSlip.addBet sets it to the slip position before storing the bet.
     */
    public bet(String type, String value, float koef)
    {
        this.type = type;
        this.value = value;
        this.koef = koef;
    }
}
