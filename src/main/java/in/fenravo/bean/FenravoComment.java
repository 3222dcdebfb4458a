/*
 * Holds one comment for display. bindEntity fills it from a network Comment. The Parcelable
 * methods let it pass between Android components. The no-arg constructor leaves every string as ""
 * and every number and flag at zero until bindEntity or a Parcel sets them. getAvatarUrl picks the
 * address to show for the commenter's picture.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import in.fenravo.data.network.entity.Comment;
import in.fenravo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Comment Info
 */

public class FenravoComment implements Parcelable{
    public int commentId, fenravoId, accountId;
    public String nickName = "";
    public String comment = "";
    public String userImage = "";
    public String userImageUrl = "";
    public String userImageFormat = "";
    public String formattedTime = "";
    public int likeCount, replyCount;
    /**
     * These flags travel through a Parcel as ints, 1 or 0, and are read back as true for any value
     * above zero.
     */
    public boolean isGod, isVerified, isAuthor;
    public int status;

    /**
     * Builds an empty comment whose strings are "" rather than null, for callers that fill it with
     * bindEntity.
     */
    public FenravoComment(){

    }

    /**
     * A non-empty userImageUrl wins, since TextUtils.isEmpty is true for both null and "".
     * Otherwise the address is built from userImage and userImageFormat.
     */
    public String getAvatarUrl() {
        if (!TextUtils.isEmpty(userImageUrl)) {
            return userImageUrl;
        }
        return CommonUtils.getImageUrlByFormat(userImage,userImageFormat);
    }

    @Override
    public String toString() {
        return "FenravoComment{" +
                "commentId=" + commentId +
                ", nickName='" + nickName +
                ", userImageFormat='" + userImageFormat +
                ", comment=" + comment +
                ", likeCount=" + likeCount +
                ", replyCount=" + replyCount +
                ", isGod='" + isGod +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to either method
     * without the other shifts every later field.
     */
    protected FenravoComment(Parcel in) {
        commentId = in.readInt();
        fenravoId = in.readInt();
        accountId = in.readInt();
        nickName = in.readString();
        comment = in.readString();
        userImage = in.readString();
        userImageUrl = in.readString();
        userImageFormat = in.readString();
        formattedTime = in.readString();
        likeCount = in.readInt();
        replyCount = in.readInt();
        isGod = in.readInt() > 0;
        isVerified = in.readInt() > 0;
        isAuthor = in.readInt() > 0;
        status = in.readInt();
    }

    /**
     * Required by Parcelable so the platform can rebuild single comments and arrays of them from a
     * Parcel.
     */
    public static final Creator<FenravoComment> CREATOR = new Creator<FenravoComment>() {
        @Override
        public FenravoComment createFromParcel(Parcel in) {
            return new FenravoComment(in);
        }

        @Override
        public FenravoComment[] newArray(int size) {
            return new FenravoComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentId);
        dest.writeInt(fenravoId);
        dest.writeInt(accountId);
        dest.writeString(nickName);
        dest.writeString(comment);
        dest.writeString(userImage);
        dest.writeString(userImageUrl);
        dest.writeString(userImageFormat);
        dest.writeString(formattedTime);
        dest.writeInt(likeCount);
        dest.writeInt(replyCount);
        dest.writeInt(isGod?1:0);
        dest.writeInt(isVerified?1:0);
        dest.writeInt(isAuthor?1:0);
        dest.writeInt(status);
    }

    /**
     * Copies display fields from the network entity. isAuthor and status are not touched here, so
     * they keep their current values.
     */
    public void bindEntity(Comment comment) {
        commentId = comment.getCommentId();
        fenravoId = comment.getFenravoId();
        this.comment = comment.getContent();
        accountId = comment.getAccountId();
        nickName = comment.getNickName();
        userImage = comment.getImageUrl();
        userImageUrl = comment.getUserImageNew();
        userImageFormat = comment.getUserImageFormat();
        likeCount = comment.getLikeCount();
        replyCount = comment.getReplyCount();
        // Any positive value from the entity counts as true, and zero or a negative value as
        // false.
        isGod = comment.getIsGod()>0;
        isVerified = comment.getIsVerified()>0;
        // The creation time is read as epoch milliseconds and formatted as 24-hour time, then day,
        // month and four-digit year. It uses the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        formattedTime = formatter.format(new Date(comment.getCreateTime()));
    }
}
