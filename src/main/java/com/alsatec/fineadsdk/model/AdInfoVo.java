/*
 * Holds five ad fields whose JSON names are id, packageName, imageUrl, adCall and eventId.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class AdInfoVo {
    /**
     * A mutable static shared by every instance; nothing in this class reads it.
     */
    public static int defaultCode = 1;
    /**
     * Equals the adType that FacebookAdEntity.bindEntity sets.
     */
    public static final int SOURCE_FACEBOOK = 2;

    @SerializedName("id")
    String adId;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("adCall")
    private String adCall;
    @SerializedName("eventId")
    private String eventId;

    /**
     * Only adId, packageName, eventId, coverUrl and callToAction are kept. coverUrl goes into
     * imageUrl and callToAction into adCall. Every other argument is ignored.
     */
    public AdInfoVo(String boothId, int sdkType, String adId, String packageName,
                    String adBody, String iconUrl, String coverUrl, String callToAction,
                    String headline, String advertiserName, String eventId, boolean isMulti) {
        this.adId = adId;
        this.packageName = packageName;
        this.imageUrl = coverUrl;
        this.adCall = callToAction;
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        return "FineADInfoVo{"
                + "id=" + adId
                + ", imageUrl=" + imageUrl
                + ", packageName='" + packageName
                + ", adCall='" + adCall
                + ", eventId='" + eventId + '}';
    }
}
