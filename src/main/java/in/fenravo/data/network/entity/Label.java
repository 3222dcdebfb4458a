/*
 * Describes a label with a name, image, text content, counts, timestamps and status; Gson parses
 * it, setters edit it, and it travels as a Parcelable. Declared defaults stand for unset values:
 * -1 for id, position and weight, "0" for the name, empty strings for image and content, and zeros
 * elsewhere. The empty constructor keeps every default, and Label(int, String) sets only id and
 * name. writeToParcel writes all thirteen fields and Label(Parcel) reads them back in the same
 * order, so a new field must go into both at the same position.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Label implements Parcelable{
    @SerializedName("labelId")
    private int labelId = -1;
    /**
     * The default is the string "0", not an empty string, so an unset name is still non-empty.
     */
    @SerializedName("labelName")
    private String labelName = "0";
    @SerializedName("labelPosition")
    private int labelPosition = -1;
    @SerializedName("weight")
    private int weight = -1;
    @SerializedName("labelImage")
    private String labelImage = "";
    @SerializedName("labelContent")
    private String labelContent = "";
    @SerializedName("detailCount")
    private int detailCount = 0;
    @SerializedName("subscriptionCount")
    private int subscriptionCount = 0;
    /**
     * Timestamps are longs and use writeLong/readLong, so their full width survives the parcel.
     */
    @SerializedName("createTime")
    private long createTime = 0;
    @SerializedName("updateTime")
    private long updateTime = 0;
    @SerializedName("status")
    private int status = 0;
    @SerializedName("detailCountNew")
    private int detailCountNew = 0;
    /**
     * An int flag rather than a boolean; isDeleted() returns the raw int.
     */
    @SerializedName("isDeleted")
    private int isDeleted;

    public Label(){
    }

    public void setLabelContent(String labelContent) {
        this.labelContent = labelContent;
    }

    public void setLabelImage(String labelImage) {
        this.labelImage = labelImage;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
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

    public int getLabelPosition() {
        return labelPosition;
    }

    public int getStatus() {
        return status;
    }

    public int getSubscriptionCount() {
        return subscriptionCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.labelId);
        dest.writeString(this.labelName);
        dest.writeInt(this.labelPosition);
        dest.writeInt(this.weight);
        dest.writeString(this.labelImage);
        dest.writeString(this.labelContent);
        dest.writeInt(this.detailCount);
        dest.writeInt(this.subscriptionCount);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.status);
        dest.writeInt(this.detailCountNew);
        dest.writeInt(isDeleted);
    }

    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public void setDeleted(int deleted) {
        isDeleted = deleted;
    }

    /**
     * Named like a boolean getter but returns the int stored by setDeleted or parsed from the
     * isDeleted key.
     */
    public int isDeleted() {
        return isDeleted;
    }

    public String getLabelContent() {
        return labelContent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubscriptionCount(int subscriptionCount) {
        this.subscriptionCount = subscriptionCount;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDetailCountNew() {
        return detailCountNew;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDetailCountNew(int detailCountNew) {
        this.detailCountNew = detailCountNew;
    }

    /**
     * Sets only id and name; every other field keeps its declared default, so Label(5, "x") has
     * position -1 and weight -1.
     */
    public Label(int labelId, String labelName) {
        this.labelId = labelId;
        this.labelName = labelName;
    }

    protected Label(Parcel in) {
        // Reads the thirteen values in the order writeToParcel wrote them; one int/long mismatch
        // would shift every later field.
        this.labelId = in.readInt();
        this.labelName = in.readString();
        this.labelPosition = in.readInt();
        this.weight = in.readInt();
        this.labelImage = in.readString();
        this.labelContent = in.readString();
        this.detailCount = in.readInt();
        this.subscriptionCount = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.status = in.readInt();
        this.detailCountNew = in.readInt();
        this.isDeleted = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild Label objects and arrays from a Parcel.
     */
    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel source) {
            return new Label(source);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
