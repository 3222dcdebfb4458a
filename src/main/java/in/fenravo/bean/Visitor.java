/*
 * Describes one visitor record parsed from JSON: id, nickname, images, signature, gender, visit
 * time and a verification flag. getOriginalUserImage works out which image to use, while the other
 * accessors expose the raw fields.
 */
package in.fenravo.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

public class Visitor extends BaseBean {
    /**
     * Every field has a JSON key and a non-null default, so a missing key yields 0 or an empty
     * string.
     */
    @SerializedName("visitorId")
    private int visitorId = 0;

    @SerializedName("nickName")
    private String nickName = "";

    @SerializedName("userImage")
    private String userImage = "";

    @SerializedName("userImageNew")
    private String userImageNew = "";

    @SerializedName("signature")
    private String signature = "";

    @SerializedName("gender")
    private int gender = 0;

    @SerializedName("visitedTime")
    private long visitedTime = 0;

    /**
     * Kept as an int flag defaulting to 0, not as a boolean.
     */
    @SerializedName("isVerified")
    private int isVerified = 0;

    /**
     * Used by getOriginalUserImage to format userImage when no userImageNew is set; toString
     * leaves it out.
     */
    @SerializedName("userImageFormat")
    private String userImageFormat = "";

    public int getGender() {
        return gender;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns userImageNew when it is non-null and non-empty; otherwise hands userImage and
     * userImageFormat to CommonUtils.getImageUrlByFormat. With userImageNew "" and userImage "p",
     * the result is whatever the formatter builds from "p".
     */
    public String getOriginalUserImage() {
        if (!TextUtils.isEmpty(userImageNew)) {
            return userImageNew;
        }
        return CommonUtils.getImageUrlByFormat(userImage, userImageFormat);
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Returns the raw stored value, with no fallback to userImageNew and no format applied;
     * getOriginalUserImage gives the resolved image.
     */
    public String getUserImage() {
        return userImage;
    }

    public String getUserImageFormat() {
        return userImageFormat;
    }

    public String getUserImageNew() {
        return userImageNew;
    }

    public long getVisitedTime() {
        return visitedTime;
    }

    public int getVisitorId() {
        return visitorId;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserImageFormat(String userImageFormat) {
        this.userImageFormat = userImageFormat;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    public void setVisitedTime(long visitedTime) {
        this.visitedTime = visitedTime;
    }

    public void setVisitorId(int visitorId) {
        this.visitorId = visitorId;
    }

    @Override
    public String toString() {
        return "Visitor{" +
                "visitorId=" + visitorId +
                ", nickName='" + nickName + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userImageNew='" + userImageNew + '\'' +
                ", signature='" + signature + '\'' +
                ", gender=" + gender +
                ", visitedTime=" + visitedTime +
                ", isVerified=" + isVerified +
                '}';
    }
}
