/*
 * Gson-mapped details of one live room, with its gifts, recent visitors and announcements as
 * nested lists. The presenter hands a loaded instance to LivingView. Only some fields have
 * getters; the rest are read only by toString.
 */
package in.fenravo.ui.living;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LivingDetail {

    @SerializedName("id")
    private String identifier;

    @SerializedName("liveId")
    private int liveId;

    @SerializedName("channelId")
    private int channelId;

    @SerializedName("hostId")
    private int hostId;

    @SerializedName("status")
    private int status;

    @SerializedName("channelName")
    private String channelName;

    @SerializedName("channelUrl")
    private String channelUrl;

    /**
     * The JSON key really is spelled catagory, and Gson fills this field only from that exact key.
     */
    @SerializedName("catagory")
    private int category;

    @SerializedName("level")
    private int level;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("currentVisitors")
    private int currentVisitors;

    /**
     * Gson leaves any of these lists null when the key is missing from the JSON, so callers must
     * check for null. The getters return the stored list itself.
     */
    @SerializedName("giftList")
    private List<GiftDetail> giftList;

    @SerializedName("recentVisitors")
    private List<VisitorDetail> recentVisitors;

    @SerializedName("announcements")
    private List<Announcement> announcements;

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public int getCurrentVisitors() {
        return currentVisitors;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<GiftDetail> getGiftList() {
        return giftList;
    }

    public List<VisitorDetail> getRecentVisitors() {
        return recentVisitors;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * toString leaves out announcements, so logged details do not show them.
     */
    @Override
    public String toString() {
        return "LivingDetail{" +
                "id='" + identifier + '\'' +
                ", liveId=" + liveId +
                ", channelId=" + channelId +
                ", hostId=" + hostId +
                ", status=" + status +
                ", channelName='" + channelName + '\'' +
                ", channelUrl='" + channelUrl + '\'' +
                ", catagory=" + category +
                ", level=" + level +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", currentVisitors=" + currentVisitors +
                ", giftList=" + giftList +
                ", recentVisitors=" + recentVisitors +
                '}';
    }

    /**
     * Non-static inner class that Gson fills from each entry of the announcements array; it holds
     * display text and a url.
     */
    class Announcement {
        @SerializedName("content")
        private String content;

        @SerializedName("url")
        private String url;

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "LivingNotification{" +
                    "content='" + content + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

}
