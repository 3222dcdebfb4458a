/*
 * Gson holder for an invite URL, which is an empty string when the key is absent.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class InviteInfo {

  @SerializedName("inviteUrl")
  private String inviteUrl;

  public InviteInfo() {
    this.inviteUrl = "";
  }

  public String getInviteUrl() {
    return inviteUrl;
  }
}
