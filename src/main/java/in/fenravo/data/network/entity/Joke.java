/*
 * Gson-mapped feed item with author, text, media, counters and share data, also editable through
 * setters. The media URL, the preview URL and the author icon each have an original and a "New"
 * variant, and the derived getters choose between them by different rules. getPlayableMediaUrl and
 * getPreviewUrl reject bpg files, while getMediaUrlWithFallback and getPreviewUrlWithFallback test
 * only for emptiness. The icon and preview fallbacks build a URL from a format string through
 * CommonUtils. getFullShareUrl turns a relative share path into an absolute one using
 * AppConstants.baseUrl.
 */
package in.fenravo.data.network.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

import com.orhanobut.logger.Logger;

import java.util.List;

public class Joke {

  /**
   * Boxed, unlike the other numeric ids. The constructor sets it to 0, but a JSON null would leave
   * it null, and getFenravoId would then throw when unboxing it.
   */
  @SerializedName("fenravoId")
  private Integer fenravoId;
  @SerializedName("fenravoType")
  private String fenravoType;
  @SerializedName("authorId")
  private String authorId;
  @SerializedName("authorName")
  private String authorName;
  @SerializedName("authorIcon")
  private String authorIcon;
  @SerializedName("authorIconNew")
  private String authorIconNew;
  @SerializedName("title")
  private String title;
  @SerializedName("summary")
  private String summary;
  @SerializedName("mediaUrl")
  private String mediaUrl;
  @SerializedName("mediaPreviewUrl")
  private String mediaPreviewUrl;
  @SerializedName("mediaUrlNew")
  private String mediaUrlNew;
  @SerializedName("mediaPreviewUrlNew")
  private String mediaPreviewUrlNew;
  @SerializedName("authorIconFormat")
  private String authorIconFormat;
  @SerializedName("imageFormat")
  private String imageFormat;
  @SerializedName("param")
  private String param;
  /**
   * The counts, the user action and the width and height below are strings rather than numbers;
   * nothing in this class parses them, so callers must do so before any arithmetic.
   */
  @SerializedName("commentCount")
  private String commentCount;
  @SerializedName("upCount")
  private String upCount;
  @SerializedName("downCount")
  private String downCount;
  @SerializedName("userAction")
  private String userAction;
  @SerializedName("shareUrl")
  private String shareUrl;
  @SerializedName("width")
  private String width;
  @SerializedName("height")
  private String height;
  @SerializedName("tabId")
  private String tabId;
  /**
   * createTime and publishTime are raw longs copied from JSON; this class does no unit conversion.
   */
  @SerializedName("createTime")
  private long createTime;
  @SerializedName("publishTime")
  private long publishTime;
  @SerializedName("status")
  private int status;
  @SerializedName("userCountryName")
  private String userCountryName;
  @SerializedName("userCityName")
  private String userCityName;
  @SerializedName("shareCount")
  private int shareCount;
  @SerializedName("reasonDetail")
  private int reasonDetail;
  /**
   * The media list, god comment and labels have no constructor default, so they are null when
   * absent, and callers must null-check them before iterating.
   */
  @SerializedName("fenravoResources")
  private List<JMedia> fenravoResources;
  @SerializedName("godComment")
  private GodComment godComment;
  @SerializedName("playCount")
  private int playCount;
  @SerializedName("labels")
  private List<Labels> labels;
  @SerializedName("isAnonymous")
  private int isAnonymous;
  @SerializedName("isVerified")
  private int isVerified;
  @SerializedName("injoys")
  private int injoys;


  /**
   * Every string field starts non-null, so TextUtils checks and string concatenation work when
   * JSON omits a key. Counts start as "0", userAction as "-1", and width and height as "400" and
   * "300". playCount, isAnonymous, isVerified and injoys are left at 0.
   */
  public Joke() {
    this.fenravoId = 0;
    this.fenravoType = "0";
    this.authorId = "";
    this.authorName = "";
    this.authorIcon = "";
    this.authorIconNew = "";
    this.title = "";
    this.summary = "";
    this.mediaUrl = "";
    this.mediaPreviewUrl = "";
    this.mediaUrlNew = "";
    this.mediaPreviewUrlNew = "";
    this.authorIconFormat = "";
    this.imageFormat = "";
    this.param = "";
    this.commentCount = "0";

    this.upCount = "0";
    this.downCount = "0";
    this.userAction = "-1";
    this.shareUrl = "";
    this.width = "400";
    this.height = "300";
    this.tabId = "";
    this.createTime = 0;
    this.publishTime = 0;
    this.status = 0;
    this.userCountryName = "";
    this.userCityName = "";
    this.shareCount = 0;
    this.reasonDetail = 0;
  }

  public String getParam() {
    return param;
  }

  public int getPlayCount() {
    return playCount;
  }

  public long getPublishTime() {
    return publishTime;
  }

  public int getReasonDetail() {
    return reasonDetail;
  }

  public int getShareCount() {
    return shareCount;
  }

  /**
   * Empty values and values that are already absolute are returned unchanged, and the "http"
   * prefix test also covers https. Anything else is appended to AppConstants.baseUrl with no
   * separator added, so "/s/12" becomes baseUrl + "/s/12".
   */
  public String getFullShareUrl() {
    if (TextUtils.isEmpty(shareUrl) || shareUrl.startsWith("http")) {
      return shareUrl;
    }
    else {
      return AppConstants.baseUrl + shareUrl;
    }
  }

  public int getStatus() {
    return status;
  }

  public String getSummary() {
    return summary;
  }

  public String getTabId() {
    return tabId;
  }

  public String getTitle() {
    return title;
  }

  public String getUpCount() {
    return upCount;
  }

  public String getUserAction() {
    return userAction;
  }

  public String getUserCityName() {
    return userCityName;
  }

  public String getUserCountryName() {
    return userCountryName;
  }

  public String getWidth() {
    return width;
  }

  /**
   * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
   * NullPointerException.
   */
  public void setCreateTime(Long createTime) {
    this.createTime = createTime;
  }

  public String getAuthorIconFormat() {
    return authorIconFormat;
  }

  public String getAuthorIconNew() {
    return authorIconNew;
  }

  public String getAuthorId() {
    return authorId;
  }

  public String getAuthorName() {
    return authorName;
  }

  public String getCommentCount() {
    return commentCount;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setHeight(String height) {
    this.height = height;
  }

  public String getHeight() {
    return height;
  }

  public String getImageFormat() {
    return imageFormat;
  }

  public int getFenravoId() {
    return fenravoId;
  }

  public void setImageFormat(String imageFormat) {
    this.imageFormat = imageFormat;
  }

  public String getFenravoType() {
    return fenravoType;
  }

  public String getMediaPreviewUrl() {
    return mediaPreviewUrl;
  }

  public String getMediaPreviewUrlNew() {
    return mediaPreviewUrlNew;
  }


  public String getMediaUrl() {
    return mediaUrl;
  }

  public String getMediaUrlNew() {
    return mediaUrlNew;
  }

  public void setMediaUrlNew(String mediaUrlNew) {
    this.mediaUrlNew = mediaUrlNew;
  }
  public String getPlayableMediaUrl() {
    if (!TextUtils.isEmpty(mediaUrlNew) && !mediaUrlNew.endsWith("bpg") && mediaUrlNew.startsWith("http")) {
      return mediaUrlNew;
    }
    else {
      return mediaUrl;
    }
  }
  /**
   * Tests emptiness only, so unlike getPlayableMediaUrl it can return a bpg or relative
   * mediaUrlNew.
   */
  public String getMediaUrlWithFallback() {
    return TextUtils.isEmpty(mediaUrlNew) ? mediaUrl : mediaUrlNew;
  }

  public void setPublishTime(long publishTime) {
    this.publishTime = publishTime;
  }

  public void setAuthorIconFormat(String authorIconFormat) {
    this.authorIconFormat = authorIconFormat;
  }

  public void setAuthorIconNew(String authorIconNew) {
    this.authorIconNew = authorIconNew;
  }

  public void setAuthorId(String authorId) {
    this.authorId = authorId;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public void setCommentCount(String commentCount) {
    this.commentCount = commentCount;
  }

  public String getDownCount() {
    return downCount;
  }

  public void setDownCount(String downCount) {
    this.downCount = downCount;
  }

  public GodComment getGodComment() {
    return godComment;
  }

  public void setFenravoType(String fenravoType) {
    this.fenravoType = fenravoType;
  }

  public void setMediaPreviewUrl(String mediaPreviewUrl) {
    this.mediaPreviewUrl = mediaPreviewUrl;
  }

  public void setMediaPreviewUrlNew(String mediaPreviewUrlNew) {
    this.mediaPreviewUrlNew = mediaPreviewUrlNew;
  }

  public void setMediaUrl(String mediaUrl) {
    this.mediaUrl = mediaUrl;
  }

  public int getInjoys() {
    return injoys;
  }

  public int getIsAnonymous() {
    return isAnonymous;
  }

  public int getIsVerified() {
    return isVerified;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  /**
   * Returns the stored list itself rather than a copy, so changes a caller makes to it are seen by
   * this Joke.
   */
  public List<JMedia> getFenravoResources() {
    return fenravoResources;
  }

  public void setUpCount(String upCount) {
    this.upCount = upCount;
  }

  public void setUserAction(String action) {
    this.userAction = action;
  }

  public void setUserCountryName(String userCountryName) {
    this.userCountryName = userCountryName;
  }

  public void setLabels(List<Labels> labels) {
    this.labels = labels;
  }

  public void setIsAnonymous(int isAnonymous) {
    this.isAnonymous = isAnonymous;
  }

  public void setIsVerified(int isVerified) {
    this.isVerified = isVerified;
  }

  public void setPlayCount(int playCount) {
    this.playCount = playCount;
  }

  public void setReasonDetail(int reasonDetail) {
    this.reasonDetail = reasonDetail;
  }

  public void setShareCount(int shareCount) {
    this.shareCount = shareCount;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * A non-empty authorIconNew is returned as it is; otherwise authorIcon is combined with
   * authorIconFormat through CommonUtils.
   */
  public String getAuthorIconUrl() {
    if (TextUtils.isEmpty(authorIconNew)) {
      return CommonUtils.getImageUrlByFormat(authorIcon, authorIconFormat);
    }

    else {
      return authorIconNew;
    }
  }

  public void setFenravoResources(List<JMedia> fenravoResources) {
    this.fenravoResources = fenravoResources;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUserCityName(String userCityName) {
    this.userCityName = userCityName;
  }

  public String getAuthorIcon() {
    return authorIcon;
  }

  public void setAuthorIcon(String authorIcon) {
    this.authorIcon = authorIcon;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }

  public void setWidth(String width) {
    this.width = width;
  }

  /**
   * Boxes the int into the Integer field, so after this call getFenravoId cannot throw.
   */
  public void setFenravoId(int id) {
    this.fenravoId = id;
  }
  public void setParam(String param) {
    this.param = param;
  }

  public void setGodComment(GodComment godComment) {
    this.godComment = godComment;
  }

  public List<Labels> getLabels() {
    return labels;
  }

  public void setTabId(String tabId) {
    this.tabId = tabId;
  }

  /**
   * Rejects a bpg mediaPreviewUrlNew but has no "http" check, unlike getPlayableMediaUrl, so a
   * relative new preview path is returned.
   */
  public String getPreviewUrl() {
    if (!TextUtils.isEmpty(mediaPreviewUrlNew) && !mediaPreviewUrlNew.endsWith("bpg")) {
      return mediaPreviewUrlNew;
    }
    else {
      return mediaPreviewUrl;
    }
  }
  /**
   * Chooses by emptiness alone. A non-empty mediaPreviewUrlNew, even a bpg one, is returned
   * unformatted; otherwise mediaPreviewUrl is combined with imageFormat.
   */
  public String getPreviewUrlWithFallback() {
    String previewUrl = TextUtils.isEmpty(mediaPreviewUrlNew) ?
        CommonUtils.getImageUrlByFormat(mediaPreviewUrl, imageFormat) : mediaPreviewUrlNew;
    // Only the fallback path is passed to Logger.d, together with the inputs that produced the URL.
    if (TextUtils.isEmpty(mediaPreviewUrlNew)) {
      Logger.d("getMediaPreviewUrlReal:" + authorName + " " + mediaPreviewUrl + " " + imageFormat + " " + previewUrl);
    }
    return previewUrl;
  }

  /**
   * Reports only identity and text fields; media URLs and counters are left out.
   */
  @Override
  public String toString() {
    return "Joke{" +
        "tabId=" + tabId +
        ", fenravoId=" + fenravoId +
        ", fenravoType='" + fenravoType + '\'' +
        ", summary='" + summary + '\'' +
        ", title='" + title + '\'' +
        ", isAnonymous='" + isAnonymous + '\'' +
        '}';
  }

}
