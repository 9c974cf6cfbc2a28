/*
 * Gson-mapped record that pairs a language name with a code string and an int asset, filled by
 * deserialization or by the constructor.
 */
package greyhound.xh.m.Models.profile;

import com.google.gson.annotations.SerializedName;

public class languageModel {
    @SerializedName("code")
    public String code;

    /**
     * Arguments come in the order language, asset, code, which differs from the order of the
     * fields.
     */
    public languageModel(String language, int asset, String code) {
        this.language = language;
        this.asset = asset;
        this.code = code;
    }

    @SerializedName("language")
    public String language;
    @SerializedName("asset")
    public int asset;
}
