/*
 * Holds the account id, a count and a nickname from the profile response. Absent keys leave 0, 0
 * and an empty nickname, and callers only receive an instance when status is 1.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("accountId")
    private int accountId = 0;

    @SerializedName("fenravoCount")
    private int fenravoCount = 0;

    @SerializedName("nickName")
    private String nickName = "";

    public int getAccountId() {
        return accountId;
    }

    public int getFenravoCount() {
        return fenravoCount;
    }

    public String getNickName() {
        return nickName;
    }
}
