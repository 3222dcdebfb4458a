/*
 * Gson-mapped reply to a comment that can also be built by hand through its setters. getImageUrl
 * chooses between a ready-made avatar URL and one assembled from the raw image and its format.
 */
package in.fenravo.data.network.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

public class CommentReply {

  @SerializedName("accountId")
  private int accountId;
  @SerializedName("commentId")
  private int commentId;
  @SerializedName("content")
  private String content;
  @SerializedName("likeCount")
  private int likeCount;
  @SerializedName("nickName")
  private String nickName;
  @SerializedName("replyId")
  private int replyId;
  @SerializedName("userImage")
  private String userImage;
  @SerializedName("userImageNew")
  private String userImageNew;

  /**
   * These defaults hold for keys missing from JSON and for replies built locally: commentId and
   * accountId of -1 mean none is set yet, replyId starts at 0, and every string starts empty so
   * the TextUtils check in getImageUrl sees an empty string rather than null.
   */
  public CommentReply() {
    this.replyId = 0;
    this.commentId = -1;
    this.accountId = -1;
    this.nickName = "";
    this.userImage = "";
    this.userImageNew = "";
    this.content = "";
    this.likeCount = 0;
    this.userImageFormat = "";
  }
  @SerializedName("userImageFormat")
  private String userImageFormat;


  public int getAccountId() {
    return accountId;
  }

  public void setCommentId(int commentId) {
    this.commentId = commentId;
  }

  public void setUserImageNew(String userImageNew) {
    this.userImageNew = userImageNew;
  }

  public String getNickName() {
    return nickName;
  }

  public int getReplyId() {
    return replyId;
  }

  /**
   * A non-empty userImageNew is returned as it is; otherwise the URL comes from
   * CommonUtils.getImageUrlByFormat. For example, userImageNew "" falls through to userImage
   * combined with userImageFormat.
   */
  public String getImageUrl() {
    if (TextUtils.isEmpty(userImageNew)) {
      return CommonUtils.getImageUrlByFormat(userImage, userImageFormat);
    } else {
      return userImageNew;
    }
  }

  @Override
  public String toString() {
    return "CommentReply{" +
        "replyId=" + replyId +
        ", commentId=" + commentId +
        ", likeCount=" + likeCount +
        ", content='" + content +
        '}';
  }

  public void setAccountId(int accountId) {
    this.accountId = accountId;
  }

  public void setCreateTime(long createTime) {
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public int getLikeCount() {
    return likeCount;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }

  public void setLikeCount(int likeCount) {
    this.likeCount = likeCount;
  }
}
