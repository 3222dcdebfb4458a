/*
 * A comment shown with its author's name and avatar, parsed by Gson and moved between components
 * as a Parcelable. Both ids default to -1 and the text fields to empty strings, so an object built
 * in code or from a response missing keys holds those values until a setter or a Parcel read
 * replaces them. getUserImageUrl passes userImage and userImageFormat to
 * CommonUtils.getImageUrlByFormat to build the avatar URL. The Parcel constructor reads the seven
 * fields in the order writeToParcel writes them.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.CommonUtils;

public class GodComment implements Parcelable {
    @SerializedName("commentId")
    private int commentId = -1;
    @SerializedName("accountId")
    private int accountId = -1;
    @SerializedName("nickName")
    private String nickName = "";
    @SerializedName("userImage")
    private String userImage = "";
    @SerializedName("userImageNew")
    private String userImageNew = "";
    @SerializedName("content")
    private String content = "";
    @SerializedName("userImageFormat")
    private String userImageFormat = "";

    public GodComment() {
    }

    public int getAccountId() {
        return accountId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserImageUrl() {
        // Computed on each call, so a later setUserImage or setUserImageFormat changes the next
        // result.
        return CommonUtils.getImageUrlByFormat(userImage, userImageFormat);
    }
    public String getUserImageFormat() {
        return userImageFormat;
    }

    public String getUserImageNew() {
        return userImageNew;
    }

    @Override
    public String toString() {
        return "GodComment{" +
                ", commentId=" + commentId +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the two ids first, then the five strings; GodComment(Parcel) reads them in this
        // same order.
        dest.writeInt(this.commentId);
        dest.writeInt(this.accountId);
        dest.writeString(this.nickName);
        dest.writeString(this.userImage);
        dest.writeString(this.userImageNew);
        dest.writeString(this.content);
        dest.writeString(this.userImageFormat);
    }

    protected GodComment(Parcel in) {
        // Mirrors writeToParcel field by field; a mismatch would assign one string's value to
        // another field.
        this.commentId = in.readInt();
        this.accountId = in.readInt();
        this.nickName = in.readString();
        this.userImage = in.readString();
        this.userImageNew = in.readString();
        this.content = in.readString();
        this.userImageFormat = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild GodComment objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<GodComment> CREATOR = new Parcelable.Creator<GodComment>() {
        @Override
        public GodComment createFromParcel(Parcel source) {
            return new GodComment(source);
        }

        @Override
        public GodComment[] newArray(int size) {
            return new GodComment[size];
        }
    };

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    /**
     * Returns the same nickName value as getNickName.
     */
    public String getUserName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public void setUserImageFormat(String userImageFormat) {
        this.userImageFormat = userImageFormat;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
