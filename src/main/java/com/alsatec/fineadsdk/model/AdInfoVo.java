package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class AdInfoVo {
    public static int defaultCode = 1;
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
     * Only adId, packageName, eventId, adBody and callToAction are kept. adBody goes into imageUrl
     * and callToAction into adCall. Every other argument is ignored.
     */
    public AdInfoVo(String title, int sdkType, String adId, String packageName,
                    String screenshot, String iconUrl, String adBody, String callToAction,
                    String socialContext, String adLabel, String eventId, boolean uniq) {
        this.adId = adId;
        this.packageName = packageName;
        this.imageUrl = adBody;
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
