/*
 * Carries one message entry parsed from JSON, with defaults for absent keys, and exposes it only
 * through getters and toString.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class MessageInfo {
    @SerializedName("id")
    private Integer id = -1;

    /**
     * Field initializers run in declaration order, so msgType starts with id's value of -1 and
     * keeps it when the msgType key is absent. After parsing, it is not linked to id.
     */
    @SerializedName("msgType")
    private Integer msgType = id;

    @SerializedName("title")
    private String title = "";

    @SerializedName("summary")
    private String summary = "";

    @SerializedName("imageUrl")
    private String imageUrl = "";

    @SerializedName("action")
    private String action = "";

    public String getAction() {
        return action;
    }

    public Integer getId() {
        return id ;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getMsgType() {
        return msgType ;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "msgType=" + msgType +
                ", id=" + id +
                ", summary='" + summary + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    // Intentionally does nothing.
    public void setTime(long time) {}
}
