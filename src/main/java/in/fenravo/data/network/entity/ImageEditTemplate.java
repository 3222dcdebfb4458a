/*
 * Gson maps one entry of the list that ImageEditConfig holds: an image type, URL and location,
 * plus a text property and location. Each field keeps its 0 or empty default when its key is
 * missing, and the class has only getters, so values can't be changed after parsing.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 图片编辑
 */
public class ImageEditTemplate {
    /**
     * 图片类型
     */
    @SerializedName("type")
    private int type = 0;
    /**
     * 图片地址
     */
    @SerializedName("imageUrl")
    private String imageUrl = "";
    /**
     * 图片位置
     */
    @SerializedName("imageLocation")
    private int imageLocation = 0;
    /**
     * 文字属性
     */
    @SerializedName("property")
    private int property = 0;
    /**
     * 文字位置
     */
    @SerializedName("textLocation")
    private int textLocation = 0;

    public int getImageLocation() {
        return imageLocation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getProperty() {
        return property;
    }

    public int getTextLocation() {
        return textLocation;
    }

    public int getType() {
        return type;
    }
}
