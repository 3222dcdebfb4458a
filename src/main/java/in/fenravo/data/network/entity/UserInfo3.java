/*
 * Gson maps a short user profile: account id, nickname, avatar URLs, post count, points and follow
 * flag. getAvatar picks one of two avatar fields, and isFollow and setFollow convert between the
 * stored Integer and a boolean.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息3：昵称，积分，头像
 */
public class UserInfo3 {

    /**
     * Defaults to null, so getAccountId can return null when the key is missing.
     */
    @SerializedName("accountId")
    private Integer accountId = null;

    @SerializedName("nickName")
    private String nickName = "";
    @SerializedName("userImage")
    private String userImage = "";

    @SerializedName("userImageNew")
    private String userImageNew = "";
    /**
     * postCount and point have no initializer, so their getters return null when the keys are
     * absent.
     */
    @SerializedName("postCount")
    private Integer postCount;// 帖子数

    /**
     * 积分
     */
    @SerializedName("point")
    private Integer point;


    /**
     * 是否关注该用户
     */
    @SerializedName("isFollow")
    private Integer isFollow;

    public Integer getAccountId() {
        return accountId;
    }

    /**
     * Any value other than 1, or no value, reads as not followed.
     */
    public boolean isFollow() {
        return isFollow != null && isFollow == 1;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getPoint() {
        return point;
    }

    public Integer getPostCount() {
        return postCount;
    }

    /**
     * Prefers userImageNew whenever it is non-null and non-empty. Example: userImageNew "" and
     * userImage "a.png" returns "a.png".
     */
    public String getAvatar() {
        if (userImageNew != null && userImageNew.length() > 0) {
            return userImageNew;
        } else {
            return userImage;
        }
    }

    /**
     * Stores 1 or 0, so isFollow reads back the same boolean afterwards.
     */
    public void setFollow(boolean follow) {
        isFollow = follow ? 1 : 0;
    }

}
