/*
 * Gson-mapped client configuration. It holds video autoplay and multi-frame flags, a refresh
 * interval, a weighted domain list with a strategy code, a referer, image level URLs and app
 * version records. getAutoPlayVideo, getMultiFramePlay and getInterval turn a missing value into
 * 0. domainStrategy and the lists come back as deserialized, so they may be null. The nested types
 * are plain holders filled by Gson.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config {

  /**
   * Boxed Integer fields let an absent JSON key stay null, so it can be told apart from an
   * explicit 0.
   */
  @SerializedName("autoPlayVideo")
  private Integer autoPlayVideo;

  @SerializedName("domainStrategy")
  private Integer domainStrategy;

  @SerializedName("domainList")
  private List<DomainItem> domainList;

  @SerializedName("referer")
  private String referer;

  @SerializedName("multiFramePlay")
  private Integer multiFramePlay;

  @SerializedName("interval")
  private Integer interval;

  @SerializedName("imageLevel")
  private List<ImageLevel> imageLevel;

  @SerializedName("appVersionSimpleRecords")
  private List<VersionSimpleRecord> appVersionSimpleRecords;




  public Config() {
  }

  /**
   * Returns 0 when the key was absent, so callers can compare against an int without a null check.
   */
  public Integer getAutoPlayVideo() {
    return autoPlayVideo == null ? 0 : autoPlayVideo;
  }

  public List<DomainItem> getDomainList() {
    return domainList;
  }

  /**
   * No default is applied here, unlike the other Integer getters. A missing key returns null, and
   * unboxing that null throws NullPointerException.
   */
  public Integer getDomainStrategy() {
    return domainStrategy;
  }

  public List<ImageLevel> getImageLevel() {
    return imageLevel;
  }


  public Integer getMultiFramePlay() {
    return multiFramePlay == null ? 0 : multiFramePlay;
  }

  public String getReferer() {
    return referer;
  }

  public Integer getInterval() {
    return interval==null ? 0 : interval;
  }

  public List<VersionSimpleRecord> getVersionSimpleRecords() {
    return appVersionSimpleRecords;
  }

  @Override
  public String toString() {
    return "Config{" +
        "imageLevel=" + imageLevel +
        ", domainStrategy=" + domainStrategy +
        ", domainList=" + domainList +
        ", autoPlayVideo=" + autoPlayVideo +
        ", referer='" + referer + '\'' +
        ", updateInterval=" + interval +
        ", multiFramePlay=" + multiFramePlay +
        ", versionSimpleRecords=" + appVersionSimpleRecords +
        '}';
  }

  /**
   * One app version entry. apkName starts empty, so it is non-null when the key is absent; the
   * other strings may be null.
   */
  public static class VersionSimpleRecord {
    @SerializedName("versionName")
    private String versionName;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("apkName")
    private String apkName;
    @SerializedName("displayUpgradeHint")
    private int displayUpgradeHint;
    @SerializedName("apkFile")
    private String apkFile;
    @SerializedName("versionDescription")
    private String versionDescription;
    @SerializedName("iconUrl")
    private String iconUrl;

    public VersionSimpleRecord() {
      this.apkName = "";
    }

    public String getApkFile() {
      return apkFile;
    }

    public String getApkName() {
      return apkName;
    }

    public int getDisplayUpgradeHint() {
      return displayUpgradeHint;
    }

    public int getVersionCode() {
      return versionCode;
    }

    public String getVersionDescription() {
      return versionDescription;
    }

    public String getVersionName() {
      return versionName;
    }

    @Override
    public String toString() {
      return "VersionSimpleRecord{" +
          "versionName='" + versionName + '\'' +
          ", versionCode=" + versionCode +
          ", apkName=" + apkName +
          ", displayUpgradeHint=" + displayUpgradeHint +
          ", apkFile='" + apkFile + '\'' +
          ", versionDescription='" + versionDescription + '\'' +
          ", iconUrl='" + iconUrl + '\'' +
          '}';
    }
  }

  /**
   * Stores the argument as given, so passing null leaves the field null; getAutoPlayVideo still
   * reads that back as 0.
   */
  public void setAutoPlayVideo(Integer autoPlayVideo) {
    if (this.autoPlayVideo == null) {
      this.autoPlayVideo = 0;
    }
    this.autoPlayVideo = autoPlayVideo;
  }

  public class ImageLevel {

    @SerializedName("type")
    private int type;
    @SerializedName("url")
    private String url;

    public ImageLevel() {
    }

    public int getType() {
      return type;
    }

    public String getUrl() {
      return url;
    }

    @Override
    public String toString() {
      return "ImageLevel{" +
          ", type=" + type +
          ", url=" + url +
          "}";
    }
  }

  /**
   * A domain with a boxed weight. getWeight returns null when the key is absent, so any caller
   * that sums or compares weights has to handle null.
   */
  public class DomainItem {

    @SerializedName("domain")
    private String domain;

    @SerializedName("weight")
    private Integer weight;

    public DomainItem () {}


    public String getDomain() {
      return domain;
    }

    public Integer getWeight() {
      return weight;
    }

    @Override
    public String toString() {
      return "DomainItem{" +
          ", domain=" + domain +
          ", weight=" + weight +
          "}";
    }
  }
}
