/*
 * Gson-mapped visitor of a live room. toEntity turns it into the UserInfo2 shape that the shared
 * user-list adapter uses. The avatar is userImageNew when that is set; otherwise it is built from
 * userImage and imageFormat through CommonUtils.
 */
package in.fenravo.ui.living;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.utils.CommonUtils;

public class VisitorDetail {

    @SerializedName("accountId")
    private int accountId;

    @SerializedName("accountName")
    private String accountName;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("imageFormat")
    private String imageFormat;

    @SerializedName("userImage")
    private String userImage;

    @SerializedName("userImageNew")
    private String userImageNew;

    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    @SerializedName("isVerified")
    private int isVerified;

    @SerializedName("yesterdayRankFlag")
    private int yesterdayRankFlag;

    @SerializedName("lastWeekRankFlag")
    private int lastWeekRankFlag;

    /**
     * VisitorsDialog treats 1 as following and any other value as not following.
     */
    @SerializedName("isFollow")
    private int isFollow;

    public int getAccountId() {
        return accountId;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * A non-empty userImageNew always wins. Only when it is null or empty does the result depend
     * on userImage and imageFormat, combined by CommonUtils.getImageUrlByFormat.
     */
    public String getAvatar() {
        if (!TextUtils.isEmpty(userImageNew)) {
            return userImageNew;
        }

        return CommonUtils.getImageUrlByFormat(userImage, imageFormat);
    }

    /**
     * Both image fields of the result get the same resolved avatar, so either one gives the same
     * URL. Account name, location, verification and rank fields are not copied.
     */
    public UserInfo2 toEntity() {
        UserInfo2 userInfo2 = new UserInfo2();
        userInfo2.setNickName(getNickName());
        userInfo2.setAccountId(getAccountId());
        userInfo2.setImageFormat(getImageFormat());
        userInfo2.setUserImage(getAvatar());
        userInfo2.setUserImageNew(getAvatar());
        userInfo2.setIsFollow(getIsFollow());
        return userInfo2;
    }

    @Override
    public String toString() {
        return "LivingVisitorDetail{" +
                "accountId=" + accountId +
                ", accountName='" + accountName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", imageFormat='" + imageFormat + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userImageNew='" + userImageNew + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", isVerified=" + isVerified +
                ", yesterdayRankFlag=" + yesterdayRankFlag +
                ", lastWeekRankFlag=" + lastWeekRankFlag +
                ", isFollow=" + isFollow +
                '}';
    }
}
