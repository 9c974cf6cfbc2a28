/*
 * Gson-mapped record of one transaction, read from the JSON keys rawID, credits, val, label and
 * id. Only rawID has a setter, so the other fields keep whatever parsing put there.
 */
package greyhound.xh.m.Models.Payments;

import com.google.gson.annotations.SerializedName;

public class Transactions {
    @SerializedName("rawID")
    private String rawID;
    @SerializedName("credits")
    private int credits;
    @SerializedName("val")
    private double val;
    @SerializedName("label")
    private String label;
    @SerializedName("id")
    private String id;

    public String getRawID() {
        return rawID;
    }

    public void setRawID(String rawID) {
        this.rawID = rawID;
    }

    public int getCredits() {
        return credits;
    }

    public double getVal() {
        return val;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }
}
