/*
 * Gson maps each public field to the JSON key of the same name in one report; unset ints stay 0
 * and unset Strings null.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of one cos user action report.
 */
public class UserAction {
    @SerializedName("cosId")
    public String cosId;
    @SerializedName("offerId")
    public int offerId;
    @SerializedName("actionType")
    public int actionType;
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("currentMin")
    public int currentMin;
}
