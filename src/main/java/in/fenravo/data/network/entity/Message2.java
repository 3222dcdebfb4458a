/*
 * Notification message filled by Gson or through setters and identified by its id. equals and
 * hashCode both use only id, so two messages with the same id match in sets and maps whatever
 * their content. isValidMessageType checks a type code against the range 1 to 21.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

import java.util.Objects;

public class Message2 {

  @SerializedName("accountId")
  private int accountId;
  @SerializedName("content")
  private String content;
  @SerializedName("id")
  private int id;
  @SerializedName("fenravoId")
  private int fenravoId;
  @SerializedName("link")
  private String link;
  @SerializedName("mediaPreviewUrl")
  private String mediaPreviewUrl;
  @SerializedName("messageType")
  private int messageType;

  @SerializedName("userImage")
  private String userImage;
  @SerializedName("userImageNew")
  private String userImageNew;

  @SerializedName("nickname")
  private String nickname;
  @SerializedName("referenceId")
  private int referenceId;
  @SerializedName("summary")
  private String summary;
  @SerializedName("imageFormat")
  private String imageFormat;
  @SerializedName("createTime")
  private long createTime;

  /**
   * For keys missing from JSON and for messages built by hand, ids default to -1, messageType to 0
   * (which isValidMessageType rejects), and strings to empty rather than null.
   */
  public Message2() {

    this.id = -1;
    this.messageType = 0;
    this.referenceId = -1;
    this.fenravoId = -1;
    this.createTime = 0;
    this.accountId = -1;
    this.nickname = "";
    this.userImage = "";
    this.userImageNew = "";
    this.content = "";
    this.summary = "";
    this.mediaPreviewUrl = "";
    this.link = "";
    this.imageFormat = "";

  }

  public int getAccountId() {
    return accountId;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setFenravoId(int fenravoId) {
    this.fenravoId = fenravoId;
  }

  public int getId() {
    return id;
  }

  public void setReferenceId(int referenceId) {
    this.referenceId = referenceId;
  }

  /**
   * The classes must match exactly, so a subclass instance never equals a Message2 even when the
   * ids match. hashCode hashes the same id field, which keeps the two methods consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || Message2.class != o.getClass()) return false;
    Message2 message2 = (Message2) o;
    return id == message2.id;
  }

  public void setUserImage(String userImage) {
    this.userImage = userImage;
  }

  public void setUserImageNew(String userImageNew) {
    this.userImageNew = userImageNew;
  }

  public int getMessageType() {
    return messageType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  public String getNickname() {
    return nickname;
  }

  public int getReferenceId() {
    return referenceId;
  }

  public String getSummary() {
    return summary;
  }

  /**
   * Builds the avatar URL from userImage and imageFormat only; userImageNew is read separately
   * through getUserImageNew.
   */
  public String getImageUrl() {
    return CommonUtils.getImageUrlByFormat(userImage, imageFormat);
  }

  public String getUserImageNew() {
    return userImageNew;
  }

  /**
   * Labelled "Message" rather than with the class name; nickname, link, userImage and referenceId
   * are left out.
   */
  @Override
  public String toString() {
    return "Message{" +
        "id=" + id +
        ", fenravoId=" + fenravoId +
        ", accountId=" + accountId +
        ", messageType='" + messageType + '\'' +
        ", summary='" + summary + '\'' +
        ", content='" + content + '\'' +
        ", userImageNew='" + userImageNew + '\'' +
        ", mediaPreviewUrl='" + mediaPreviewUrl + '\'' +
        ", createTime='" + createTime + '\'' +
        '}';
  }

  public void setAccountId(int accountId) {
    this.accountId = accountId;
  }

  public String getContent() {
    return content;
  }


  public void setMediaPreviewUrl(String mediaPreviewUrl) {
    this.mediaPreviewUrl = mediaPreviewUrl;
  }

  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }

  public int getFenravoId() {
    return fenravoId;
  }

  public String getLink() {
    return link;
  }

  public String getMediaPreviewUrl() {
    return mediaPreviewUrl;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  /**
   * Only the first and last array entries are read, so the test is the inclusive range 1 to 21.
   * For example, 0 and 22 give false, while 1, 15 and 21 give true. Removing a middle entry would
   * not reject that value. Appending a higher entry at the end is the only way to widen the range.
   */
  public static boolean isValidMessageType(int type) {
    int[] validTypes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
    19, 20, 21};
    return (type >= validTypes[0] && type <= validTypes[validTypes.length - 1]);
  }
}
