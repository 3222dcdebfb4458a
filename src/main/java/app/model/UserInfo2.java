/*
 * Holds account and device identifiers parsed from JSON. It declares no getters, and its toString
 * labels it UserInfo. When the keys are absent, accountId stays null, while createTime, a
 * primitive long, is left at 0.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo2 {
    @SerializedName("accountId")
    private Integer accountId = null;

    @SerializedName("uuid")
    private String uuid = "";

    @SerializedName("imei")
    private String imei = "";

    @SerializedName("packageName")
    private String packageName = "";

    @SerializedName("createTime")
    private long createTime;

    @Override
    public String toString() {
        return "UserInfo{" +
                "accountId=" + accountId +
                ", uuid='" + uuid + '\'' +
                ", imei='" + imei + '\'' +
                ", packageName='" + packageName + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
