/*
 * Gson model of a content preview with an id, a preview URL, a title and a format code; the static
 * isVideoFormat gives callers one place to test that code.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class ContentPreview {
    @SerializedName("id")
    private int itemId;
    @SerializedName("previewUrl")
    private String previewUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("format")
    private int format;

    public int getFormat() {
        return format;
    }

    public int getItemId() {
        return itemId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only for format code 1; any other value, including 0 from a missing key, gives false.
     */
    public static boolean isVideoFormat(int format) {
        return format == 1;
    }
}
