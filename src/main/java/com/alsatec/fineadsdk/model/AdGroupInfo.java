/*
 * Describes a booth read by Gson: its ad groups, display settings such as showTimes, timeSpace and
 * carouseTime, and a comma-separated place string. getPlaceIds turns that string into integers
 * once and keeps the result. lastTime, curFrequency and placeIds carry no JSON name of their own.
 */
package com.alsatec.fineadsdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdGroupInfo {
    @SerializedName("place")
    public String place;

    /**
     * Filled lazily by getPlaceIds; once set, later changes to place are not reflected.
     */
    public List<Integer> placeIds;
    @SerializedName("boothAdItems")
    public List<AdGroup> boothAdItems;
    @SerializedName("boothId")
    public String boothId = "";
    @SerializedName("showTimes")
    public int showTimes = 0;
    @SerializedName("timeSpace")
    public int timeSpace = 0;
    @SerializedName("showType")
    public int showType = 0;
    @SerializedName("effectiveTime")
    public int effectiveTime = 0;
    @SerializedName("carouseTime")
    public int carouseTime = 0;
    @SerializedName("name")
    public String name;
    @SerializedName("adSize")
    public int adSize = 0;
    @SerializedName("adStyle")
    public int adStyle = 0;
    public long lastTime = 0;

    public int curFrequency = 0;

    public int getCarouseTime() {
        return carouseTime;
    }

    public int getEffectiveTime() {
        return effectiveTime;
    }

    public List<Integer> getPlaceIds() {
        // Parses only when nothing is parsed yet and place has text, so "3,7,12" gives [3, 7, 12].
        // A null or empty place returns placeIds unchanged, which is null unless it was set
        // elsewhere.
        if (placeIds == null && !TextUtils.isEmpty(place)) {
            String[] ss = place.split(",");
            placeIds = new ArrayList<>();
            for (String s : ss) {
                // Integer.valueOf throws NumberFormatException on any piece that is not a plain
                // integer, such as " 7" after a comma and a space.
                placeIds.add(Integer.valueOf(s));
            }
        }

        return placeIds;
    }

    @Override
    public String toString() {
        // A null boothAdItems prints as null. The labels frequency and adInfoExItems stand for
        // showTimes and boothAdItems.
        if (boothAdItems != null) {
            return "FineAdInfoAdvanced{"
                    + "fineAdvancedAdId='" + boothId + '\''
                    + ", frequency=" + showTimes
                    + ", timeSpace=" + timeSpace
                    + ", place='" + place + '\''
                    + ", lastTime=" + lastTime
                    + ", carouseTime=" + carouseTime
                    + ", effectiveTime=" + effectiveTime
                    + ", curFrequency=" + curFrequency
                    + ", adInfoExItems=" + boothAdItems.toString()
                    + '}';
        } else {
            return "FineAdInfoAdvanced{"
                    + "fineAdvancedAdId='" + boothId + '\''
                    + ", frequency=" + showTimes
                    + ", timeSpace=" + timeSpace
                    + ", place='" + place + '\''
                    + ", lastTime=" + lastTime
                    + ", carouseTime=" + carouseTime
                    + ", effectiveTime=" + effectiveTime
                    + ", curFrequency=" + curFrequency
                    + ", adInfoExItems=" + boothAdItems
                    + '}';
        }
    }
}
