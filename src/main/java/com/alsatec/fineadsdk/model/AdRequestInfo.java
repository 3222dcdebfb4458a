/*
 * One ad request slot read by Gson. ThirdPartyLoader uses showType to pick the Facebook format,
 * placementId as the Facebook placement and fineAdId as the cache key.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class AdRequestInfo {
    @SerializedName("id")
    public String fineAdId;

    @SerializedName("channelId")
    public int channelId;
    @SerializedName("showType")
    public int showType;
    @SerializedName("appId")
    public String appId;
    /**
     * The JSON key adId fills placementId, while id fills fineAdId.
     */
    @SerializedName("adId")
    public String placementId;
    /**
     * 1 when one request may load several ads at once.
     */
    @SerializedName("multi")
    public int multi;
    @SerializedName("adSize")
    public int adSize;
    @SerializedName("adStyle")
    public int adStyle;
    public String fineAdIdCard;
    public int loadCount;
    public int maxCount;
    public long lastLoadTime;
    public int expireTime;

    @Override
    public String toString() {
        return "FineAdInfo{"
                + "fineAdId='" + fineAdId + '\''
                + ", sdkType=" + channelId
                + ", showType=" + showType
                + ", accountId='" + appId + '\''
                + ", placementId='" + placementId + '\''
                + ", fineAdIdCard='" + fineAdIdCard + '\''
                + '}';
    }
}
