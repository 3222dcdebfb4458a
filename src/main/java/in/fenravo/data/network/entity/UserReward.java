/*
 * Gson holder pairing a reward value with an action type code, both 0 when absent.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class UserReward {

  @SerializedName("rewardValue")
  private int rewardValue;

  @SerializedName("actionType")
  private int actionType;

  public UserReward() {
    this.rewardValue = 0;
    this.actionType = 0;
  }

  public int getActionType() {
    return actionType;
  }

  public int getRewardValue() {
    return rewardValue;
  }

  /**
   * Prints only rewardValue; actionType is left out.
   */
  @Override
  public String toString() {
    return "UserReward{" +
        "rewardValue=" + rewardValue +
        '}';
  }
}
