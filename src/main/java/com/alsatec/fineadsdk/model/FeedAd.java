/*
 * Holds a feed booth id and its AdGroupInfo list as Gson reads them. The list can be replaced
 * through setFeedBoothAdItems, while the id has only a getter.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedAd {

    @SerializedName("feedBoothId")
    private String feedBoothId;
    @SerializedName("feedBoothAdItems")
    private List<AdGroupInfo> feedBoothAdItems;

    /**
     * Returns the stored list itself, or null when the JSON had none.
     */
    public List<AdGroupInfo> getFeedBoothAdItems() {
        return feedBoothAdItems;
    }

    public String getFeedBoothId() {
        return feedBoothId;
    }

    @Override
    public String toString() {
        return "FeedAdInfo{"
                + "feedBoothId='" + feedBoothId + '\''
                + ", feedBoothAdItems=" + feedBoothAdItems + '}';
    }

    public void setFeedBoothAdItems(List<AdGroupInfo> feedBoothAdItems) {
        this.feedBoothAdItems = feedBoothAdItems;
    }
}
