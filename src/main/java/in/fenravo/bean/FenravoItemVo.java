/*
 * Plain value holder for a feed item's fields: text, author and tab ids, size, media and preview
 * URLs, type, param, media size, anonymity, country, language and label ids. It has one getter and
 * setter per field except isAnonymous, which is read and written as a primitive int. The number
 * fields are boxed Integers, so an unset value stays null instead of turning into 0. Gson's
 * SerializedName annotations pin the JSON keys of isAnonymous and labelArr to these exact names,
 * whatever the field naming policy.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

public class FenravoItemVo extends BaseBean {
    private String title;
    private String summary;
    /**
     * Boxed, so getAuthorId may return null when no author was set, and unboxing that null into an
     * int throws NullPointerException.
     */
    private Integer authorId;
    private Integer tabId;
    private Integer width;
    private Integer height;
    private String mediaUrl;
    /**
     * The plain and "New" URL fields are held separately. Nothing in this class fills one from the
     * other.
     */
    private String mediaUrlNew;
    private String mediaPreviewUrl;
    private String mediaPreviewUrlNew;
    private Integer fenravoType;

    private String param;

    /**
     * Null until set, like the other boxed numbers.
     */
    private Integer mediaSize;

    /**
     * Unlike the boxed fields, this primitive always has a value, 0 unless set.
     */
    @SerializedName("isAnonymous")
    private int isAnonymous = 0;
    private String country;
    private String language;
    /**
     * Label ids are held as an Integer array, so single entries as well as the whole array may be
     * null.
     */
    @SerializedName("labelArr")
    private Integer[] labelArr;

    public Integer getAuthorId() {
        return authorId;
    }

    public String getCountry() {
        return country;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getFenravoType() {
        return fenravoType;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    /**
     * Returns the stored array itself, so changes through it also change this object's labels.
     */
    public Integer[] getLabelArr() {
        return labelArr;
    }

    public String getLanguage() {
        return language;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public String getMediaPreviewUrlNew() {
        return mediaPreviewUrlNew;
    }

    public Integer getMediaSize() {
        return mediaSize;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaUrlNew() {
        return mediaUrlNew;
    }

    public String getParam() {
        return param;
    }

    public String getSummary() {
        return summary;
    }

    public Integer getTabId() {
        return tabId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getWidth() {
        return width;
    }

    public void setAuthorId(Integer authorId) {
        this.authorId = authorId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setFenravoType(Integer fenravoType) {
        this.fenravoType = fenravoType;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public void setLabelArr(Integer[] labelArr) {
        this.labelArr = labelArr;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMediaPreviewUrl(String mediaPreviewUrl) {
        this.mediaPreviewUrl = mediaPreviewUrl;
    }

    public void setMediaPreviewUrlNew(String mediaPreviewUrlNew) {
        this.mediaPreviewUrlNew = mediaPreviewUrlNew;
    }

    public void setMediaSize(Integer mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMediaUrlNew(String mediaUrlNew) {
        this.mediaUrlNew = mediaUrlNew;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
