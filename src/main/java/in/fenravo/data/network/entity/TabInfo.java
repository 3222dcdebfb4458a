/*
 * Tab id and name. Gson fills it through the empty constructor, which leaves both fields null when
 * their keys are absent; the two-argument constructor builds it directly.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class TabInfo {
  @SerializedName("tabId")
  private Integer tabId;
  @SerializedName("tabName")
  private String tabName;

  public TabInfo() {}
  public Integer getTabId() {
    return tabId;
  }

  public String getTabName() {
    return tabName;
  }

  public TabInfo(int id, String name) {
    this.tabId = id;
    this.tabName = name;
  }
}
