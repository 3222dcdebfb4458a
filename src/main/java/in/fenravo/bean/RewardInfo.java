/*
 * Read-only pair of a reward type and an age parsed from JSON, both defaulting to 0.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

public class RewardInfo {
    @SerializedName("rewardType")
    private int rewardType = 0;

    @SerializedName("age")
    private int age = 0;

    public int getAge() {
        return age;
    }

    public int getRewardType() {
        return rewardType;
    }
}
