/*
 * Gson-mapped label carrying a list of content previews. withValidTemplates makes a copy that
 * keeps only the previews whose format ContentPreview.isVideoFormat accepts, or returns null when
 * none remain.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class FakeLabel {
  @SerializedName("labelName")
  private String labelName;
  @SerializedName("labelId")
  private String labelId;
  @SerializedName("templates")
  private List<ContentPreview> templates;
  @SerializedName("more")
  private int more;
  @SerializedName("isCustom")
  private int isCustom;
  @SerializedName("total")
  private String total;

  public FakeLabel() {
    this.labelName = "";
  }

  /**
   * labelId arrives as a string. "42" gives 42. Null, "" or "abc" make Integer.valueOf throw
   * NumberFormatException, which is caught, so the result stays -1.
   */
  public int getLabelIdInt() {
    int labelIdInt = -1;
    try {
      labelIdInt = Integer.valueOf(labelId);
    } catch (NumberFormatException e) {
      common.util.log.Logger.trace();
    }
    return labelIdInt;
  }

  public String getLabelName() {
    return labelName;
  }

  public int getMore() {
    return more;
  }

  public List<ContentPreview> getTemplates() {
    return templates;
  }


  @Override
  public String toString() {
    return "FakeLabel{" +
        "labelName=" + labelName +
        ", labelId=" + labelId +
        '}';
  }

  public void setTemplates(List<ContentPreview> templates) {
    this.templates = templates;
  }

  public int getIsCustom() {
    return isCustom;
  }

  /**
   * label must be non-null. The source label is not changed: a new FakeLabel receives the filtered
   * list in its original order plus copies of every other field. Example: templates with the
   * formats video, image, video give a copy with two entries. A list that is all images, empty or
   * null gives null.
   */
  public static FakeLabel withValidTemplates(FakeLabel label) {
    if (label.getTemplates() == null || label.getTemplates().size() == 0) {
      return null;
    }
    List<ContentPreview> validTemplatesInLabel = new ArrayList<>();

    for (ContentPreview content : label.getTemplates()) {
      if (ContentPreview.isVideoFormat(content.getFormat())) {
        validTemplatesInLabel.add(content);
      }
    }
    if (validTemplatesInLabel.size() > 0) {
      FakeLabel filteredLabel = new FakeLabel();
      filteredLabel.setTemplates(validTemplatesInLabel);
      filteredLabel.labelName = label.labelName;
      filteredLabel.more = label.more;
      filteredLabel.labelId = label.labelId;
      filteredLabel.isCustom = label.isCustom;
      filteredLabel.total = label.total;
      return filteredLabel;
    }
    return null;
  }
}
