/*
 * Groups AdDataItem entries under one booth id and ad type, as Gson reads them. toString adds the
 * list size when the list is present.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CosAd {
    @SerializedName("adType")
    public int adType = 0;
    @SerializedName("boothId")
    public String boothId;
    @SerializedName("name")
    public String name;

    @SerializedName("adItems")
    public List<AdDataItem> adItems;

    @Override
    public String toString() {
        if (adItems != null) {
            // The size is read only in this branch, because adItems.size() would throw on null.
            return "FineCOSInfoEx, size:" + adItems.size() + " {"
                    + "fineExAdId='" + boothId + '\''
                    + "adType='" + adType + '\''
                    + ", adItems=" + adItems.toString()
                    + '}';
        } else {
            return "FineCOSInfoEx{"
                    + "fineExAdId='" + boothId + '\''
                    + "adType='" + adType + '\''
                    + ", adItems=" + adItems
                    + '}';
        }
    }
}
