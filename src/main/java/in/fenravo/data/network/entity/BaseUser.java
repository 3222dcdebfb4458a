/*
 * User profile sent to and read from the server as JSON through Gson; its fields are protected so
 * subclasses can read them directly. Several fields start non-null ("0" for the device id, empty
 * strings for the account and image strings, 0 for firstPoint), and Gson skips null fields by
 * default, so those keys are sent even before any setter runs. Boxed Integer fields may stay null
 * after parsing; getAccountId, getAccountType and getGender turn null into 0, while the other
 * getters return fields unchanged.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class BaseUser {
    @SerializedName("accountId")
    protected Integer accountId = null;
    @SerializedName("deviceId")
    protected String deviceId = "0";
    @SerializedName("accountType")
    protected Integer accountType;
    @SerializedName("thirdAccountId")
    protected String thirdAccountId = "";
    @SerializedName("nickName")
    protected String nickName = "";
    @SerializedName("userImage")
    protected String userImage = "";
    @SerializedName("userImageNew")
    protected String userImageNew = "";
    @SerializedName("userImageOriginal")
    protected String userImageOriginal = "";
    @SerializedName("gender")
    protected Integer gender;
    @SerializedName("lat")
    protected String lat;
    @SerializedName("lon")
    protected String lon;
    @SerializedName("firstPoint")
    protected Integer firstPoint = 0;
    @SerializedName("country")
    protected String country;
    @SerializedName("city")
    protected String city;
    /**
     * Serialized under the short key ut rather than the field name, so renaming the field leaves
     * the JSON unchanged.
     */
    @SerializedName("ut")
    protected String userToken;
    /**
     * Unlike the fields above, these are private, so subclasses reach them only through the
     * accessors.
     */
    @SerializedName("linkId")
    private String linkId;
    @SerializedName("language")
    private String language;
    @SerializedName("gaid")
    private String gaid;
    @SerializedName("province")
    private String province;
    @SerializedName("signature")
    private String signature;

    public Integer getAccountId() {
        // A missing id comes back as 0; for example, a new BaseUser with no setAccountId call
        // returns 0.
        return this.accountId == null ? 0 : this.accountId;
    }

    public Integer getAccountType() {
        // Same null-to-0 rule as getAccountId.
        return this.accountType == null ? 0 : this.accountType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGender(Integer gender) {
        this.gender = gender;

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public Integer getGender() {
        // Returns 0 when no gender has been set or parsed.
        return this.gender == null ? 0 : this.gender;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLanguage() {
        return language;
    }

    public String getLat() {
        return lat;
    }

    public void setLanguage(String lang){
        this.language = lang;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkIdNoop(String linkId) {
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getLon() {
        return lon;
    }

    public void setThirdAccountId(String thirdAccountId) {
        this.thirdAccountId = thirdAccountId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public void setFirstPoint(Integer firstPoint) {
        this.firstPoint = firstPoint;
    }

    /**
     * Returns the boxed value as stored; it starts at 0 but becomes null after setFirstPoint(null)
     * or a JSON null.
     */
    public Integer getFirstPoint() {
        return firstPoint;
    }

    public String getGaid() {
        return gaid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public void setUserImageOriginal(String userImageOriginal) {
        this.userImageOriginal = userImageOriginal;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserImageNew() {
        return userImageNew;
    }

    public String getUserImageOriginal() {
        return userImageOriginal;
    }

    public String getUserToken() {
        return userToken;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes and numbers are left bare; a null string prints as
        // the word null inside the quotes.
        return "BaseUser{" +
                "accountId=" + accountId +
                ", deviceId='" + deviceId + '\'' +
                ", accountType=" + accountType +
                ", thirdAccountId='" + thirdAccountId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userImageNew='" + userImageNew + '\'' +
                ", userImageOriginal='" + userImageOriginal + '\'' +
                ", gender=" + gender +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", firstPoint=" + firstPoint +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", userToken='" + userToken + '\'' +
                ", linkId='" + linkId + '\'' +
                ", language='" + language + '\'' +
                ", gaid='" + gaid + '\'' +
                ", province='" + province + '\'' +
                '}';
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
