/*
 * Gson model of a list of recommended ids, held as strings, plus an expiry in seconds.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendIds {
    @SerializedName("recommendIdList")
    private List<String> recommendIdList;
    @SerializedName("expireInSeconds")
    private Integer expireInSeconds;

    public int getExpireInSeconds() {
        // Unboxes the stored Integer into the int return type.
        return expireInSeconds;
    }

    public List<String> getRecommendIdList() {
        return recommendIdList;
    }
}
