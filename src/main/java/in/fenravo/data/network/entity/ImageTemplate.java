/*
 * Image template content preview with a picture URL, a width, a status and lists of image and text
 * slots. Slot positions and image angles arrive as strings, and JsonUtils.splitToIntList turns
 * them into integer lists when the getters are called.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.JsonUtils;

import java.util.List;

public class ImageTemplate extends ContentPreview {

  @SerializedName("width")
  private int width;
  @SerializedName("status")
  private int status;
  @SerializedName("picUrl")
  private String picUrl;
  @SerializedName("imageList")
  private List<ImageElement> imageList;
  @SerializedName("textList")
  private List<TextElement> textList;


  /**
   * status is 1 unless the JSON supplies another value.
   */
  public ImageTemplate(){
    this.status = 1;
  }

  public List<ImageElement> getImageList() {
    return imageList;
  }

  public String getPicUrl() {
    return picUrl;
  }

  public int getStatus() {
    return status;
  }

  public List<TextElement> getTextList() {
    return textList;
  }


  public int getWidth() {
    return width;
  }



  /**
   * position is private and can be read only as a parsed list; each call to a list getter parses
   * the string again.
   */
  public class ImageElement {
    @SerializedName("position")
    private String position;

    @SerializedName("angle")
    public String angle;

    @SerializedName("overlap")
    public int overlap;

    @SerializedName("name")
    public String name;

    public List<Integer> getAngleList() {
      return JsonUtils.splitToIntList(angle);
    }

    public List<Integer> getPositionList() {
      return JsonUtils.splitToIntList(position);
    }
  }

  /**
   * Here angle is a single int, unlike the string-encoded angle list of ImageElement; fontColor is
   * kept as a raw string.
   */
  public class TextElement {
    @SerializedName("position")
    private String position;
    @SerializedName("angle")
    public int angle;
    @SerializedName("maxLine")
    public int maxLine;
    @SerializedName("name")
    public String name;
    @SerializedName("align")
    public int align;
    @SerializedName("hint")
    public String hint;
    @SerializedName("fontId")
    public int fontId;
    @SerializedName("fontSize")
    public int fontSize;
    @SerializedName("limit")
    public int limit;
    @SerializedName("obj")
    public int obj;
    @SerializedName("fontUrl")
    public String fontUrl;
    @SerializedName("fontStyle")
    public int fontStyle;
    @SerializedName("fontColor")
    public String fontColor;
    @SerializedName("inputType")
    public int inputType;

    /**
     * Parses the private position string again on every call.
     */
    public List<Integer> getPositionList() {
      return JsonUtils.splitToIntList(position);
    }
  }
}
