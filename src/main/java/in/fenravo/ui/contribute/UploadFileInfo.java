/*
 * Holds the result of a media upload as filled in by Gson from the response JSON. Callers use
 * isInvalid to reject a result without both main URLs.
 */
package in.fenravo.ui.contribute;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UploadFileInfo {

    @SerializedName("url")
    private String url;

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("previewUrl")
    private String previewUrl;

    @SerializedName("param")
    private String param;

    @SerializedName("mediaSize")
    private int mediaSize;

    /**
     * Filled from the "mediaUrlNew" key, and mediaPreviewUrl from "mediaPreviewUrlNew".
     */
    @SerializedName("mediaUrlNew")
    private String mediaUrl;

    @SerializedName("mediaPreviewUrlNew")
    private String mediaPreviewUrl;

    public int getHeight() {
        return height;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getParam() {
        return param;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public boolean isInvalid() {
        // Only url and previewUrl are checked; the media URLs and sizes may still be missing.
        return url == null || previewUrl == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(previewUrl);
    }

    @Override
    public String toString() {
        // Leaves out mediaUrl and mediaPreviewUrl.
        return "UploadFileInfo{" +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", previewUrl='" + previewUrl + '\'' +
                ", param='" + param + '\'' +
                ", mediaSize=" + mediaSize +
                '}';
    }
}
