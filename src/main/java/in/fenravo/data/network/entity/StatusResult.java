/*
 * Gson holder for a boxed status that stays null when absent, so callers can tell a missing status
 * from 0.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class StatusResult {

  @SerializedName("status")
  private Integer status;

  public StatusResult() {
    this.status = null;
  }

  public Integer getStatus() {
    return status;
  }
}
