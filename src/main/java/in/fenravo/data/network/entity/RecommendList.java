/*
 * A page of recommendation data plus layout fields (section, page, place, showType, waitTime)
 * parsed by Gson, each 0 when its key is absent. The static isValidShowType lets callers check a
 * showType against the accepted range before using it.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendList {
    public static boolean isValidShowType(int showType) {
        // Accepts 0 through 7 inclusive: 0 and 7 pass, while -1 and 8 fail.
        if (showType < 0 ||
                showType > 7)
            return false;

        return true;
    }

    @SerializedName("data")
    private List<RecommendData> dataList;
    /**
     * Package-private, so classes in this package can read these fields directly; page has no
     * getter.
     */
    @SerializedName("section")
    int section = 0;
    @SerializedName("page")
    int page = 0;
    @SerializedName("place")
    int place = 0;
    @SerializedName("showType")
    int showType = 0;
    @SerializedName("waitTime")
    int waitTime = 0;

    public List<RecommendData> getDataList() {
        return dataList;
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

    public int getWaitTime() {
        return waitTime;
    }

    @Override
    public String toString() {
        return "Recommend{" +
                "section=" + section +
                ", page=" + page +
                ", place=" + place +
                ", showType=" + showType +
                ", waitTime=" + waitTime +
                ", dataList=" + dataList +
                '}';
    }
}
