/*
 * Gson maps a recommendation slot setting: an id, section, page, place, show type, status and
 * guide text. Each field defaults to 0 or empty when its key is missing, and only getters are
 * exposed.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class RecommendConfig {
    @SerializedName("id")
    private int id = 0;

    @SerializedName("section")
    private int section = 0;

    @SerializedName("page")
    private int page = 0;

    @SerializedName("place")
    private int place = 0;

    @SerializedName("showType")
    private int showType = 0;

    @SerializedName("status")
    private int status = 0;

    @SerializedName("guideContent")
    private String guideContent = "";


    public String getGuideContent() {
        return guideContent;
    }

    public int getId() {
        return id;
    }

    public int getPage() {
        return page;
    }

    public int getPlace() {
        return place;
    }

    public int getSection() {
        return section;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * Lists all seven fields under the prefix RcmdConfig. It is the only member that exposes
     * status, since no getter returns it.
     */
    @Override
    public String toString() {
        return "RcmdConfig{" +
                "id=" + id +
                ", section=" + section +
                ", page=" + page +
                ", place=" + place +
                ", showType=" + showType +
                ", status=" + status +
                ", guideContent='" + guideContent + '\'' +
                '}';
    }
}
