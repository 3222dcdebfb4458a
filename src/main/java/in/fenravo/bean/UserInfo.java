/*
 * Holds a user's profile and token and converts it to and from the network entities BaseUser and
 * AccountEntity. readFromUser fills an instance from a BaseUser, transferToUser and
 * transferToAccount build entities from one, and copy clones it through a JSON round trip. Getters
 * for the boxed id, type, gender and verified fields turn null into 0, and the image getters
 * choose between userImageNew and userImage.
 */
package in.fenravo.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import in.fenravo.data.network.entity.AccountEntity;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.utils.CommonUtils;

public class UserInfo extends BaseBean {

    /**
     * Boxed, so it can hold null from a setter or from JSON; getAccountId still reports 0 in that
     * case.
     */
    private Integer accountId = 0;

    /**
     * Defaults to the string "0" rather than to an empty string.
     */
    private String deviceId = "0";

    private Integer accountType;

    private String thirdAccountId = "";

    private String nickName = "";

    private String userImage = "";

    private String userImageNew = "";

    private String userImageOriginal = "";

    private Integer gender;

    /**
     * Latitude and longitude are kept as strings, defaulting to empty.
     */
    private String lat = "";

    private String lon = "";

    private String country = "";

    private String city = "";

    private String inviteUrl = "";

    /**
     * Stored in JSON under the short key "ut", both when written and when read back by copy.
     */
    @SerializedName("ut")
    private String userToken = "";

    private Integer isVerified;

    private String signature = "";

    private Integer firstPoint;

    private String linkId = "";

    private String language = "";

    private String imageFormat = "";

    private String province = "";

    /**
     * Not copied by readFromUser or by either transfer method, and left out of toString.
     */
    private int versionCode = 0;

    /**
     * Copies 18 fields from the BaseUser; signature, isVerified, inviteUrl, imageFormat and
     * versionCode are not read, so they keep their defaults. A null user throws
     * NullPointerException at the first getter.
     */
    public static UserInfo readFromUser(BaseUser user) {
        UserInfo userInfo = new UserInfo();

        userInfo.setAccountId(user.getAccountId());
        userInfo.setDeviceId(user.getDeviceId());
        userInfo.setAccountType(user.getAccountType());
        userInfo.setThirdAccountId(user.getThirdAccountId());
        userInfo.setNickName(user.getNickName());
        userInfo.setUserImage(user.getUserImage());
        userInfo.setUserImageNew(user.getUserImageNew());
        userInfo.setUserImageOriginal(user.getUserImageOriginal());
        userInfo.setGender(user.getGender());
        userInfo.setLat(user.getLat());
        userInfo.setLon(user.getLon());
        userInfo.setFirstPoint(user.getFirstPoint());
        userInfo.setCountry(user.getCountry());
        userInfo.setCity(user.getCity());
        userInfo.setUserToken(user.getUserToken());
        userInfo.setLinkId(user.getLinkId());
        userInfo.setLanguage(user.getLanguage());
        userInfo.setProvince(user.getProvince());
        return userInfo;
    }

    /**
     * Goes through getters, so a null accountId or gender arrives as 0, and the images are the raw
     * userImage and userImageNew rather than the fallback or formatted value of getUserImage.
     */
    public static AccountEntity transferToAccount(UserInfo info) {
        AccountEntity account = new AccountEntity();
        account.setAccountId(info.getAccountId());
        account.setNickName(info.getNickName());
        account.setUserImage(info.getBaseUserImage());
        account.setUserImageNew(info.getBaseUserImageNew());
        account.setUserImageOriginal(info.getUserImageOriginal());
        account.setSignature(info.getSignature());
        account.setGender(info.getGender());
        account.setCountry(info.getCountry());
        account.setCity(info.getCity());
        account.setLanguage(info.getLanguage());
        return account;
    }

    /**
     * Reads fields directly instead of through getters, so nulls pass through unchanged: a null
     * accountType stays null here, while getAccountType would give 0. isVerified, inviteUrl,
     * imageFormat and versionCode are not carried over.
     */
    public static BaseUser transferToUser(UserInfo info) {
        BaseUser user = new BaseUser();
        user.setAccountId(info.accountId);
        user.setDeviceId(info.deviceId);
        user.setAccountType(info.accountType);
        user.setThirdAccountId(info.thirdAccountId);
        user.setNickName(info.nickName);
        user.setUserImage(info.userImage);
        user.setUserImageNew(info.userImageNew);
        user.setUserImageOriginal(info.userImageOriginal);
        user.setGender(info.gender);
        user.setLat(info.lat);
        user.setLon(info.lon);
        user.setCountry(info.country);
        user.setCity(info.city);
        user.setLinkId(info.linkId);
        user.setLanguage(info.language);
        user.setUserToken(info.userToken);
        user.setFirstPoint(info.firstPoint);
        user.setSignature(info.signature);
        user.setCountry(info.country);
        user.setProvince(info.province);
        return user;
    }

    /**
     * Serializes to JSON and parses the result back into a new, independent instance. Gson skips
     * null fields by default, so a null string field comes back with its initializer value: a null
     * nickName becomes "", while Integer fields without an initializer, such as gender, stay null.
     */
    public UserInfo copy() {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(gson.toJson(this), UserInfo.class);
    }


    /**
     * Like getAccountType, getGender and getIsVerified, returns 0 in place of null, so unboxing
     * the result cannot throw.
     */
    public Integer getAccountId() {
        return accountId == null ? 0 : accountId;
    }

    public Integer getAccountType() {
        return accountType == null ? 0 : accountType;
    }

    /**
     * Returns the stored userImage untouched, unlike getUserImage, which may prefer userImageNew
     * or reformat it.
     */
    public String getBaseUserImage() {
        return userImage;
    }

    public String getBaseUserImageNew() {
        return userImageNew;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Unlike the other boxed getters, this may return null when firstPoint was never set.
     */
    public Integer getFirstPoint() {
        return firstPoint;
    }

    public Integer getGender() {
        return gender == null ? 0 : gender;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public Integer getIsVerified() {
        return isVerified == null ? 0 : isVerified;
    }

    public String getLanguage() {
        return language;
    }

    public String getLat() {
        return lat;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getLon() {
        return lon;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProvince() {
        return province;
    }

    public String getSignature() {
        return signature;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    /**
     * Prefers userImageNew when it is non-null and non-empty; otherwise passes userImage and
     * imageFormat to CommonUtils.getImageUrlByFormat. For example, userImageNew "" with userImage
     * "a" goes to the formatter, while userImageNew "b" returns "b" directly.
     */
    public String getUserImage() {
        if (!TextUtils.isEmpty(userImageNew)) {
            return userImageNew;
        }
        return CommonUtils.getImageUrlByFormat(userImage, imageFormat);
    }

    /**
     * Makes the same choice as getUserImage, but falls back to the raw userImage without applying
     * imageFormat.
     */
    public String getUserImageNew() {
        if (!TextUtils.isEmpty(userImageNew)) {
            return userImageNew;
        }
        return userImage;
    }

    public String getUserImageOriginal() {
        return userImageOriginal;
    }

    public String getUserToken() {
        return userToken;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFirstPoint(Integer firstPoint) {
        this.firstPoint = firstPoint;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public void setIsVerified(Integer isVerified) {
        this.isVerified = isVerified;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setThirdAccountId(String thirdAccountId) {
        this.thirdAccountId = thirdAccountId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    public void setUserImageOriginal(String userImageOriginal) {
        this.userImageOriginal = userImageOriginal;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Leaves out lat, lon, inviteUrl, imageFormat and versionCode, but includes the user token.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "accountId=" + accountId +
                ", deviceId='" + deviceId + '\'' +
                ", accountType=" + accountType +
                ", thirdAccountId='" + thirdAccountId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userImageNew='" + userImageNew + '\'' +
                ", userImageOriginal='" + userImageOriginal + '\'' +
                ", gender=" + gender +
                ", isVerified=" + isVerified +
                ", signature='" + signature + '\'' +
                ", firstPoint=" + firstPoint +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", userToken='" + userToken + '\'' +
                ", linkId='" + linkId + '\'' +
                ", language='" + language + '\'' +
                ", province='" + province + '\'' +
                '}';
    }
}
