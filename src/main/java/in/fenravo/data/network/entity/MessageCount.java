/*
 * Gson holder for a message count, which is 0 when the key is absent.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class MessageCount {

  @SerializedName("messageCount")
  private int messageCount;

  public MessageCount() {
    this.messageCount = 0;
  }
  public int getMessageCount() {
    return messageCount;
  }
}
