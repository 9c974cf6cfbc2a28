/*
 * Gson model holding three lists of strings read from the keys interstitial, rewarded and banner;
 * a list stays null when its key is missing from the JSON.
 */
package greyhound.xh.m.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ads {

    @SerializedName("interstitial")
    public List<String> interstitial;

    @SerializedName("rewarded")
    public List<String> rewarded;

    @SerializedName("banner")
    public List<String> banner;

    public List<String> getBanner() {
        return banner;
    }

    public List<String> getRewarded() {
        return rewarded;
    }

    public List<String> getInterstitial() {
        return interstitial;
    }
}
