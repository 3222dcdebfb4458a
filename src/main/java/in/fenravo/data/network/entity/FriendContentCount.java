/*
 * Gson holder for a single forU count; there is no explicit constructor, so an absent key leaves
 * it at 0.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class FriendContentCount {

  @SerializedName("forU")
  private int forU;

  public int getForU() {
    return forU;
  }

  @Override
  public String toString() {
    return "FriendContentCount{" +
        "forU=" + forU +
        '}';
  }
}
