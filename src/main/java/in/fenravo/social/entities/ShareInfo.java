/*
 * Mutable holder for the details of one share: ids, title, text, image and link URLs, the share
 * type, labels and a few flags, each with a plain getter and setter. String fields start as "" and
 * int fields as 0, so a fresh instance reads as empty rather than null for those. `labels`,
 * `param` and `param2` start as null, and `toString` reports only part of the state.
 */
package in.fenravo.social.entities;

import in.fenravo.bean.BaseBean;
import in.fenravo.data.network.entity.Labels;

import java.util.List;

public class ShareInfo extends BaseBean {

    /**
     * These are the only named share types, but `setShareType` stores any int it is given without
     * checking it against them.
     */
    public static final int SHARE_TYPE_NONE = 0;
    public static final int SHARE_TYPE_WEBVIEW = 1;

    /**
     * The setters store whatever is passed, so these fields become null only if a caller passes
     * null.
     */
    private int fenravoID = 0;
    private String title = "";
    private String imageUrl = "";
    private String content = "";
    private String url = "";
    private String saveImageUrl = "";

    private int fenravoType;
    private int shareType = ShareInfo.SHARE_TYPE_NONE;
    private int authorId = 0;

    private boolean isAge18;
    /**
     * Stored by reference: `setLabels` keeps the caller's list and `getLabels` returns that same
     * list, so changes on either side are visible to both.
     */
    private List<Labels> labels;

    private boolean shouldRecord;

    /**
     * Unlike the other strings, these start as null and stay null until they are set.
     */
    private String param;
    private String param2;

    public int getAuthorId() {
        return authorId;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getFenravoID() {
        return fenravoID;
    }

    public int getFenravoType() {
        return fenravoType;
    }

    public List<Labels> getLabels() {
        return labels;
    }

    public String getParam() {
        return param;
    }

    public String getParam2() {
        return param2;
    }

    public String getSaveImageUrl() {
        return saveImageUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAge18() {
        return isAge18;
    }

    public boolean isShouldRecord() {
        return shouldRecord;
    }

    public void setAge18(boolean age18) {
        isAge18 = age18;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFenravoID(int fenravoID) {
        this.fenravoID = fenravoID;
    }

    public void setFenravoType(int fenravoType) {
        this.fenravoType = fenravoType;
    }

    public void setLabels(List<Labels> labels) {
        this.labels = labels;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setSaveImageUrl(String saveImageUrl) {
        this.saveImageUrl = saveImageUrl;
    }

    /**
     * A new `ShareInfo` keeps `SHARE_TYPE_NONE` (0) unless this is called.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShouldRecord(boolean shouldRecord) {
        this.shouldRecord = shouldRecord;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads the fields directly and leaves out `shouldRecord`, `param` and `param2`, so two
     * instances can print the same yet differ.
     */
    @Override
    public String toString() {
        return "ShareInfo{" +
            "fenravoID=" + fenravoID +
            ", title='" + title + '\'' +
            ", imageUrl='" + imageUrl + '\'' +
            ", content='" + content + '\'' +
            ", url='" + url + '\'' +
            ", saveImageUrl='" + saveImageUrl + '\'' +
            ", fenravoType=" + fenravoType +
            ", shareType=" + shareType +
            ", authorId=" + authorId +
            ", labels=" + labels +
            ", isAge18=" + isAge18 +
            '}';
    }
}
