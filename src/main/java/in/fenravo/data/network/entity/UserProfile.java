/*
 * Profile summary for a user with a name, an avatar, a verified flag and a follow state. The
 * follow state is kept as a boxed 0 or 1 and exposed as a boolean through isFollowing and
 * setFollowing.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

public class UserProfile {

  @SerializedName("isFollow")
  private Integer isFollow;
  @SerializedName("nickName")
  private String nickName;
  @SerializedName("accountId")
  private Integer accountId;
  @SerializedName("userImage")
  private String userImage;
  @SerializedName("isVerified")
  private int isVerified;
  @SerializedName("imageFormat")
  private String imageFormat;

  public UserProfile() {
    this.accountId = null;
    this.nickName = "";
    this.userImage = "";
    this.isFollow = 0;
    this.isVerified = 0;
    this.imageFormat = "";

  }

  /**
   * Maps a null accountId, which is the constructor default, to 0.
   */
  public Integer getAccountId() {
    return accountId == null ? 0 :accountId;
  }

  /**
   * True only for exactly 1; null, 0 or any other number reads as not following.
   */
  public boolean isFollowing() {
    return isFollow != null && isFollow.intValue() == 1;
  }

  public String getNickName() {
    return nickName;
  }

  public String getImageUrl() {
    return CommonUtils.getImageUrlByFormat(userImage, imageFormat);
  }

  public int getIsVerified() { return isVerified; };

  /**
   * Writes 1 or 0, the two values isFollowing tells apart.
   */
  public void setFollowing(boolean followed) {
    this.isFollow = followed ? 1 : 0 ;
  }
}
