/*
 * One media item with media and preview URLs, a size, dimensions, a subtitle and a param string,
 * parsed by Gson and passed as a Parcelable. Each URL comes in a plain and a New variant. getUrl
 * and getPreviewUrl prefer the New one and fall back to the plain one when it is null or empty.
 * The parcel layout follows writeToParcel's order, which differs from the field declaration order,
 * and JMedia(Parcel) must mirror it.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class JMedia implements Parcelable {
    @SerializedName("id")
    private int mediaId = 0;
    @SerializedName("subPosition")
    private int subPosition = 0;
    @SerializedName("subTitle")
    private String subTitle = "";
    @SerializedName("mediaUrl")
    private String mediaUrl = "";
    @SerializedName("mediaPreviewUrl")
    private String mediaPreviewUrl = "";
    @SerializedName("mediaUrlNew")
    private String mediaUrlNew = "";
    @SerializedName("mediaPreviewUrlNew")
    private String mediaPreviewUrlNew = "";
    @SerializedName("mediaSize")
    private int mediaSize = 0;
    @SerializedName("param")
    private String param = "";
    @SerializedName("subType")
    private int subType;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public JMedia() {
    }

    /**
     * Boxes the primitive id, so it never returns null; a missing key gives 0.
     */
    public Integer getMediaId() {
        return this.mediaId;
    }

    /**
     * The field is a primitive int, so the boxed argument is unboxed here.
     */
    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Boxes the primitive subType, so the result is non-null and 0 when the key was missing.
     */
    public Integer getSubType() {
        return subType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: id, subPosition, subType, subTitle, width, height, the four URLs,
        // mediaSize, then param. JMedia(Parcel) reads this same sequence.
        dest.writeInt(this.mediaId);
        dest.writeInt(this.subPosition);
        dest.writeInt(this.subType);
        dest.writeString(this.subTitle);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.mediaPreviewUrl);
        dest.writeString(this.mediaUrlNew);
        dest.writeString(this.mediaPreviewUrlNew);
        dest.writeInt(this.mediaSize);
        dest.writeString(this.param);
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public String getPreviewUrl() {
        // TextUtils.isEmpty treats null and "" alike. With mediaPreviewUrlNew "" and
        // mediaPreviewUrl "a.jpg", this returns "a.jpg"; any non-empty New value wins.
        return TextUtils.isEmpty(mediaPreviewUrlNew) ?  mediaPreviewUrl : mediaPreviewUrlNew;
    }

    public void setMediaUrlNew(String mediaUrlNew) {
        this.mediaUrlNew = mediaUrlNew;
    }

    public String getUrl() {
        // Same fallback rule: mediaUrlNew "b.mp4" is returned over mediaUrl, but a null
        // mediaUrlNew returns mediaUrl.
        return TextUtils.isEmpty(mediaUrlNew) ? mediaUrl : mediaUrlNew;
    }
    public void setMediaPreviewUrl(String mediaPreviewUrl) {
        this.mediaPreviewUrl = mediaPreviewUrl;
    }

    public void setMediaPreviewUrlNew(String mediaPreviewUrlNew) {
        this.mediaPreviewUrlNew = mediaPreviewUrlNew;
    }

    public JMedia(Parcel in) {
        // Reads ints and strings in the exact write order; reading height before width would
        // silently swap the dimensions.
        this.mediaId = in.readInt();
        this.subPosition = in.readInt();
        this.subType = in.readInt();
        this.subTitle = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.mediaUrl = in.readString();
        this.mediaPreviewUrl = in.readString();
        this.mediaUrlNew = in.readString();
        this.mediaPreviewUrlNew = in.readString();
        this.mediaSize = in.readInt();
        this.param = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild JMedia objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<JMedia> CREATOR = new Parcelable.Creator<JMedia>() {
        @Override
        public JMedia createFromParcel(Parcel source) {
            return new JMedia(source);
        }

        @Override
        public JMedia[] newArray(int size) {
            return new JMedia[size];
        }
    };
}
