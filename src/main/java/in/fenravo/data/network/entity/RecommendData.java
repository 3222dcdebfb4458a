/*
 * Gson maps a recommendation record that can carry user, label, ad or generic content fields in
 * one shape. A copy constructor rebuilds a record through the source's getters. equals takes the
 * first identifying field that is set and compares only that field. getUserImage sends the stored
 * avatar through CommonUtils with its format, while setStatus and setImage are the only mutators.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

/**
 * labelId, detailCount, subscriptionCount and id default to -1, and equals() relies on labelId's
 * and id's -1 meaning unset. labelName defaults to the string "0", not to empty.
 */
public class RecommendData {

    /**
     * 用户Id
     */
    @SerializedName("accountId")
    private int accountId = 0;
    @SerializedName("nickName")
    private String nickName = "";
    @SerializedName("userImage")
    private String userImage = "";
    @SerializedName("userImageNew")
    private String userImageNew = "";
    /**
     * Has no getter of its own. getUserImage reads it as the second argument to
     * CommonUtils.getImageUrlByFormat.
     */
    @SerializedName("userImageFormat")
    private String userImageFormat = "";

    /**
     * 个人签名
     */
    @SerializedName("signature")
    private String signature = "";

    /**
     * 是否实名认证
     */
    @SerializedName("isVerified")
    private int isVerified = 0;

    @SerializedName("gender")
    private int gender = 0;

    /**
     * 推荐理由
     */
    @SerializedName("recommendReason")
    private String recommendReason = "";

    /**
     * Defaults to -1, which equals() takes as unset and skips.
     */
    @SerializedName("labelId")
    private int labelId = -1;

    /**
     * One of only two fields that can change after construction, through setStatus.
     */
    @SerializedName("status")
    private int status = 0;

    /**
     * 名称
     */
    @SerializedName("labelName")
    private String labelName = "0";

    /**
     * 图片
     */
    @SerializedName("labelImage")
    private String labelImage = "";

    @SerializedName("labelContent")
    private String labelContent = "";

    @SerializedName("detailCount")
    private int detailCount = -1;

    @SerializedName("subscriptionCount")
    private int subscriptionCount = -1;

    /**
     * Defaults to 0, unlike detailCount and subscriptionCount, which default to -1.
     */
    @SerializedName("detailCountNew")
    private int detailCountNew =0;

    /**
     * Third in the order equals checks. It is used only when accountId is 0 and labelId is -1.
     */
    @SerializedName("id")
    private int id = -1;

    @SerializedName("authorIcon")
    private String authorIcon = "";

    @SerializedName("summary")
    private String summary = "";

    @SerializedName("adType")
    private int adType = 0;

    @SerializedName("mediaUrl")
    private String mediaUrl = "";
    @SerializedName("adUrl")
    private String adUrl = "";
    @SerializedName("startDate")
    private long startDate = 0;
    @SerializedName("endDate")
    private long endDate = 0;
    @SerializedName("actionName")
    private String actionName = "";
    @SerializedName("openType")
    private int openType = 0;
    @SerializedName("width")
    private int width = 0;
    @SerializedName("height")
    private int height = 0;

    /**
     * Fourth in the order equals checks. It is used when it is nonzero and accountId, labelId and
     * id are all at their unset values.
     */
    @SerializedName("refId")
    private int refId = 0;

    @SerializedName("type")
    private int type = 0;

    /**
     * 内容对应的名称，一般用于客户端展示
     */
    @SerializedName("typeName")
    private String typeName = "";

    @SerializedName("name")
    private String name = "";

    @SerializedName("image")
    private String image = "";

    @SerializedName("link")
    private String link = "";

    @SerializedName("data")
    private String data = "";

    /**
     * Has no getter. It matters only as the last key equals compares.
     */
    @SerializedName("imageUrl")
    private String imageUrl = "";

    @SerializedName("linkNew")
    private String linkNew ="";

    /**
     * Has no initializer, so Java leaves it at 0 when the key is missing.
     */
    @SerializedName("coins")
    private int coins;

    /**
     * Gson can call this no-arg constructor reflectively, which makes the field initializers, such
     * as the -1 defaults, apply to keys the JSON leaves out. Being private, it keeps other code
     * from making a blank record directly.
     */
    private RecommendData() {
    }


    /**
     * Copies values through the source's getters. A null argument throws NullPointerException at
     * the first call.
     */
    public RecommendData(RecommendData data) {
        this.accountId = data.getAccountId();
        this.nickName = data.getNickName();
        // Takes the result of getUserImage, so this record's userImage holds the URL already built
        // by CommonUtils, not the source's raw field.
        this.userImage = data.getUserImage();
        this.userImageNew = data.getUserImageNew();
        this.signature = data.getSignature();
        // isVerified() returns the raw int the server sent, not a boolean.
        this.isVerified = data.isVerified();
        this.gender = data.getGender();

        this.labelId = data.getLabelId();
        this.status = data.getStatus();
        this.labelName = data.getLabelName();
        this.labelImage = data.getLabelImage();
        this.labelContent = data.getLabelContent();
        this.detailCount = data.getDetailCount();
        this.subscriptionCount = data.getSubscriptionCount();
        this.detailCountNew = data.getDetailCountNew();

        this.id = data.getId();
        this.adType = data.getAdType();
        this.authorIcon = data.getAuthorIcon();
        this.summary = data.getSummary();
        this.mediaUrl = data.getMediaUrl();
        this.adUrl = data.getAdUrl();
        this.startDate = data.getStartDate();
        this.endDate = data.getEndDate();
        this.recommendReason = data.getRecommendReason();
        this.actionName = data.getActionName();
        this.openType = data.getOpenType();
        this.width = data.getWidth();
        this.height = data.getHeight();
        this.refId = data.getRefId();
        this.type = data.getType();
        this.typeName = data.getTypeName();
        this.name = data.getName();
        this.image = data.getImage();
        this.link = data.getLink();
        this.linkNew = data.getLinkNew();
        this.data = data.getData();
        this.coins = data.getCoins();
    }

    public int getRefId() {
        return refId;
    }

    public String getSignature() {
        return signature;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public int getSubscriptionCount() {
        return subscriptionCount;
    }

    public String getSummary() {
        return summary;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }



    /**
     * Does not return the raw field: CommonUtils.getImageUrlByFormat builds the URL from userImage
     * and userImageFormat. toString, by contrast, prints the raw userImage.
     */
    public String getUserImage() {
        return CommonUtils.getImageUrlByFormat(userImage, userImageFormat);
    }

    public String getUserImageNew() {
        return userImageNew;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 when the key was absent.
     */
    public Integer getAccountId() {
        return accountId;
    }

    public String getActionName() {
        return actionName;
    }

    public int getId() {
        return id;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public int getCoins() {
        return coins;
    }

    public String getData() {
        return data;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public int getDetailCountNew() {
        return detailCountNew;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public String getImage() {
        return image;
    }

    /**
     * Despite the boolean-style name, returns the stored int unchanged.
     */
    public int isVerified() {
        return isVerified;
    }

    public String getLabelContent() {
        return labelContent;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelImage() {
        return labelImage;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLink() {
        return link;
    }

    public String getLinkNew() {
        return linkNew;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOpenType() {
        return openType;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public int getWidth() {
        return width;
    }
    /**
     * 相等必须满足是同一类型
     *
     * @param other other
     * @return boolean
     */
    @Override
    public boolean equals(Object other) {
        // instanceof also lets subclasses through. The casts below rely on this check.
        if (other == null || !(other instanceof RecommendData)) {
            return false;
        }
        // 依次按第一个有效的标识字段比较
        if (this.accountId != 0) {
            // Only this record's fields decide which key is compared. For example, with
            // this.accountId 7 and other.accountId 7 the result is true even when every other
            // field differs.
            return this.accountId == ((RecommendData) other).accountId;
        } else if (this.labelId != -1) {
            // Example: this.accountId 0 and this.labelId 3 compares labelId alone, giving true for
            // any other record whose labelId is 3, whatever its accountId.
            return this.labelId == ((RecommendData) other).labelId;
        } else if (this.id != -1) {
            return this.id == ((RecommendData) other).id;
        } else if (this.refId != 0) {
            return this.refId == ((RecommendData) other).refId;
        } else {
            // Reached only when accountId and refId are 0 and labelId and id are -1. Two such records
            // with equal imageUrl, including both empty, compare equal.
            return this.imageUrl.equals(((RecommendData) other).imageUrl);
        }
    }

    /**
     * Prints raw field values, so userImage is not the formatted URL that getUserImage returns. id
     * appears under the label adId, and userImageFormat is left out.
     */
    @Override
    public String toString() {
        return "RcmdData{" +
                "accountId=" + accountId +
                ", nickName='" + nickName + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userImageNew='" + userImageNew + '\'' +
                ", signature='" + signature + '\'' +
                ", isVerified=" + isVerified +
                ", gender=" + gender +
                ", recommendReason='" + recommendReason + '\'' +
                ", labelId=" + labelId +
                ", status=" + status +
                ", labelName='" + labelName + '\'' +
                ", labelImage='" + labelImage + '\'' +
                ", labelContent='" + labelContent + '\'' +
                ", detailCount=" + detailCount +
                ", subscriptionCount=" + subscriptionCount +
                ", detailCountNew=" + detailCountNew +
                ", adId=" + id +
                ", authorIcon='" + authorIcon + '\'' +
                ", summary='" + summary + '\'' +
                ", adType=" + adType +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", adUrl='" + adUrl + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", actionName='" + actionName + '\'' +
                ", openType=" + openType +
                ", width=" + width +
                ", height=" + height +
                ", refId=" + refId +
                ", type=" + type +
                ", typeName='" + typeName + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", data='" + data + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", coins='" + coins + '\'' +
                '}';
    }

    /**
     * Together with setImage, the only way to change a record after parsing or copying.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The value set here is what getImage returns and what a later copy takes.
     */
    public void setImage(String image) {
        this.image = image;
    }
}
