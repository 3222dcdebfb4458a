/*
 * Gson maps JSON into an image edit setting: a type (default 0), an image URL (default empty) and
 * a list of ImageEditTemplate entries. The list stays null when its key is absent.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageEditConfig {
    @SerializedName("type")
    private Integer type = 0;

    /**
     * 图片地址
     */
    @SerializedName("imageUrl")
    private String imageUrl = "";

    @SerializedName("imageEditTemplateList")
    private List<ImageEditTemplate> imageEditTemplateList;

    public String getImageUrl() {
        return imageUrl;
    }

    public List<ImageEditTemplate> getImageEditTemplateList() {
        return imageEditTemplateList;
    }

    public Integer getType() {
        return type;
    }
}
