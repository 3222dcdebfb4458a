/*
 * Gson-mapped comment record with read-only accessors, one setter for the deletion flag, and an
 * avatar URL built by CommonUtils.getImageUrlByFormat from userImage and userImageFormat.
 * Flag-like values such as isDeleted, isGod and isVerified stay raw ints rather than booleans.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

public class Comment {

  @Expose
  @SerializedName("accountId")
  private int accountId;
  @SerializedName("commentId")
  private int commentId;
  @Expose
  @SerializedName("content")
  private String content;
  @Expose
  @SerializedName("createTime")
  private long createTime;
  @SerializedName("isDeleted")
  private int isDeleted;
  @SerializedName("isGod")
  private int isGod;
  @SerializedName("isVerified")
  private int isVerified;
  @SerializedName("likeCount")
  private int likeCount;
  @Expose
  @SerializedName("fenravoId")
  private int fenravoId;
  @Expose
  @SerializedName("userImage")
  private String userImage;
  @SerializedName("userImageNew")
  private String userImageNew;
  @Expose
  @SerializedName("nickName")
  private String nickName;
  @SerializedName("replyCount")
  private int replyCount;
  @SerializedName("summary")
  private String summary;
  @SerializedName("userImageFormat")
  private String userImageFormat;

  /**
   * Gson fills objects through this no-arg constructor, so JSON that lacks isVerified or
   * userImageFormat leaves 0 and the empty string rather than null.
   */
  public Comment() {
    this.isVerified = 0;
    this.userImageFormat = "";
  }


  public int getAccountId() {
    return accountId;
  }

  public int getCommentId() {
    return commentId;
  }

  public String getContent() {
    return content;
  }

  public long getCreateTime() {
    return createTime;
  }

  public int getFenravoId() {
    return fenravoId;
  }

  public int getIsDeleted() {
    return isDeleted;
  }

  public int getIsGod() {
    return isGod;
  }

  public int getLikeCount() {
    return likeCount;
  }

  public String getNickName() {
    return nickName;
  }

  public int getReplyCount() {
    return replyCount;
  }

  public String getSummary() {
    return summary;
  }

  /**
   * Only userImage and userImageFormat feed this URL; userImageNew is exposed separately through
   * getUserImageNew.
   */
  public String getImageUrl() {
    return CommonUtils.getImageUrlByFormat(userImage, userImageFormat);
  }

  public void setIsDeleted(int isDeleted) {
    this.isDeleted = isDeleted;
  }
  public String getUserImageFormat() {
    return userImageFormat;
  }

  public String getUserImageNew() {
    return userImageNew;
  }

  public int getIsVerified() { return isVerified; };
}
