/*
 * Gson model of a review result with a status and a reward coin count; the count is a primitive,
 * so a missing key reads as 0.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class ReviewResult {
    @SerializedName("status")
    private Integer status;
    @SerializedName("rewardCoinsCount")// 奖励金额
    private int rewardCoinsCount;

    public int getRewardCoinsCount() {
        return rewardCoinsCount;
    }

    @Override
    public String toString() {
        return "ReviewResult{" +
                "status=" + status +
                ", rewardCoinsCount=" + rewardCoinsCount +
                '}';
    }
}
