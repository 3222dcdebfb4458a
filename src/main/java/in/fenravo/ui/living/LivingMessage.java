/*
 * Gson-mapped live-room message. messageType selects how MessageAdapter draws it: 1 is chat, 2 is
 * a gift and 3 is a room entry. For type 2, giftId names the gift, and for type 3, parameter
 * decides whether the greeting shows. The setters let the app build messages locally without JSON.
 */
package in.fenravo.ui.living;

import com.google.gson.annotations.SerializedName;

public class LivingMessage {

    @SerializedName("accountId")
    private int accountId;

    @SerializedName("content")
    private String content;

    @SerializedName("messageType")
    private int messageType;

    @SerializedName("nickName")
    private String nickName;

    /**
     * MessageAdapter looks this id up among the gifts given to addGifts, and hides the row if it
     * is not there.
     */
    @SerializedName("giftId")
    private int giftId;

    @SerializedName("parameter")
    private String parameter;

    /**
     * Read from the JSON key userImageNew, not userImage; MessageAdapter loads it as the avatar.
     */
    @SerializedName("userImageNew")
    private String userImage;

    /**
     * No setter exists, so this value comes only from JSON.
     */
    @SerializedName("currentUser")
    private int currentUser;

    public int getAccountId() {
        return accountId;
    }

    public String getContent() {
        return content;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getParameter() {
        return parameter;
    }

    public String getUserImage() {
        return userImage;
    }

    @Override
    public String toString() {
        return "LivingMessage{" +
                "accountId=" + accountId +
                ", content='" + content + '\'' +
                ", messageType=" + messageType +
                ", nickName='" + nickName + '\'' +
                ", giftId=" + giftId +
                ", parameter='" + parameter + '\'' +
                ", userImageNew='" + userImage + '\'' +
                ", currentUser=" + currentUser +
                '}';
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getCurrentUser() {
        return currentUser;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
