/*
 * Holds one ad item as Gson reads it from JSON, with a one-line toString for logs. Defaults such
 * as empty strings and 0 remain when the JSON omits a key.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class AdDataItem {
    @SerializedName("adId")
    public String adId;
    @SerializedName("showType")
    public int showType = 0;
    @SerializedName("adName")
    public String adName = "";
    @SerializedName("imageUrl")
    public String imageUrl = "";
    @SerializedName("action")
    public String action;
    public int sortOrder;
    @SerializedName("priority")
    public int priority = 0;
    @SerializedName("width")
    public int width = 0;
    @SerializedName("height")
    public int height = 0;
    @SerializedName("updateTime")
    public long updateTime = 0;
    @SerializedName("adTitle")
    public String adTitle = "";
    public String extraInfo = "";
    public int clickCount = 0;

    @Override
    public String toString() {
        // adId is printed under the label fineAdId, and the numeric fields from width on are
        // wrapped in quotes.
        return "FineCOSInfo{"
                + "fineAdId='" + adId + '\''
                + ", showType=" + showType
                + ", adName=" + adName
                + ", imageUrl=" + imageUrl
                + ", action=" + action
                + ", width='" + width + '\''
                + ", height='" + height + '\''
                + ", updateTime='" + updateTime + '\''
                + ", priority='" + priority + '\''
                + ", clickCount='" + clickCount + '\''
                + ", adTitle='" + adTitle + '\''
                + '}';
    }
}
