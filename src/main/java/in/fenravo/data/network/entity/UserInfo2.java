/*
 * User record extending BaseUser with a boxed follow flag and an image format. getUserImage is
 * overridden to return a URL built from the inherited userImage field and imageFormat, not the
 * stored value itself.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

public class UserInfo2 extends BaseUser {

  @SerializedName("isFollow")
  private Integer isFollow;

  @SerializedName("imageFormat")
  private String imageFormat;

  /**
   * isFollow starts at 0 and imageFormat at the empty string, so an absent key never hands null to
   * the URL builder or to callers that unbox isFollow.
   */
  public UserInfo2() {
    this.isFollow = 0;
    this.imageFormat = "";
  }

  public void setIsFollow(Integer isFollow) {
    this.isFollow = isFollow;
  }

  @Override
  public String getUserImage() {
    return CommonUtils.getImageUrlByFormat(this.userImage, this.imageFormat);
  }

  public void setImageFormat(String imageFormat) {
    this.imageFormat = imageFormat;
  }

  public Integer getIsFollow() {
    return isFollow;
  }

  /**
   * Prints the inherited identity fields; isFollow and imageFormat are left out, and userImage
   * shows the raw field, not the formatted URL.
   */
  @Override
  public String toString() {
    return "UserInfo{" +
        "accountId=" + accountId +
        ", deviceId=" + deviceId +
        ", thirdAccountId='" + thirdAccountId + '\'' +
        ", nickName='" + nickName + '\'' +
        ", userImage='" + userImage + '\'' +
        ", accountType=" + accountType +
        ", gender=" + gender +
        '}';
  }
}
