/*
 * Models one entry of the user message list emitted by MessageApiImpl.getUserMessageList. Missing
 * string keys leave empty strings rather than null. Only content, id, nickname and userImage have
 * getters; the other fields surface only through toString.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Absent id, fenravoId and accountId keys leave -1, and absent messageType and createTime keys leave
 * 0.
 */
public class UserMessage {

    @SerializedName("id")
    private int id = -1;

    @SerializedName("messageType")
    private int messageType = 0;

    @SerializedName("fenravoId")
    private int fenravoId = -1;

    @SerializedName("createTime")
    private long createTime = 0;

    @SerializedName("accountId")
    private int accountId = -1;

    @SerializedName("nickname")
    private String nickname = "";

    @SerializedName("userImage")
    private String userImage = "";

    @SerializedName("userImageNew")
    private String userImageNew = "";

    @SerializedName("content")
    private String content = "";

    @SerializedName("summary")
    private String summary = "";

    @SerializedName("mediaPreviewUrl")
    private String mediaPreviewUrl = "";

    /**
     * Has no SerializedName, so Gson matches title by field name under whatever naming policy its
     * Gson instance uses.
     */
    private String title = "";

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserImage() {
        return userImage;
    }

    @Override
    public String toString() {
        // messageType and createTime are numbers but are printed inside quotes, for example
        // messageType='0', and nickname and userImage are left out.
        return "UserMessage{" +
                "id=" + id +
                ", fenravoId=" + fenravoId +
                ", accountId=" + accountId +
                ", messageType='" + messageType + '\'' +
                ", summary='" + summary + '\'' +
                ", content='" + content + '\'' +
                ", userImageNew='" + userImageNew + '\'' +
                ", mediaPreviewUrl='" + mediaPreviewUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

}
