/*
 * Gson holder for a font URL, which is an empty string when the key is absent.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class FontInfo {

  @SerializedName("fontUrl")
  private String fontUrl;

  public FontInfo() {
    this.fontUrl = "";
  }

  public String getFontUrl() {
    return fontUrl;
  }
}
