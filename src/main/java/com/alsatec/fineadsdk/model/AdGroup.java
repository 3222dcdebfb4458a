/*
 * Holds a booth id and its list of AdRequestInfo items as Gson reads them. AdGroupInfo lists these
 * under boothAdItems.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdGroup {
    @SerializedName("boothId")
    public String boothId;

    @SerializedName("adItems")
    public List<AdRequestInfo> adItems;

    @Override
    public String toString() {
        // A null adItems is printed as the word null.
        if (adItems != null) {
            return "FineAdInfoEx{"
                    + "fineExAdId='" + boothId + '\''
                    + ", adItems=" + adItems.toString()
                    + '}';
        } else {
            return "FineAdInfoEx{"
                    + "fineExAdId='" + boothId + '\''
                    + ", adItems=" + adItems
                    + '}';
        }
    }
}
