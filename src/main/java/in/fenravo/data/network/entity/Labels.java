/*
 * A smaller label record with only an id, a name and a weight, parsed by Gson, set in code and
 * passed as a Parcelable. Unlike Label, its fields have no declared defaults, so unset values are
 * 0 and null. writeToParcel and Labels(Parcel) carry the three fields in the order id, name,
 * weight.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Labels implements Parcelable{
    @SerializedName("labelId")
    private int labelId;
    @SerializedName("labelName")
    private String labelName;
    @SerializedName("weight")
    private int weight;

    public Labels() {
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "labels{" +
                "labelId=" + labelId +
                ", labelName=" + labelName +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.labelId);
        dest.writeString(this.labelName);
        dest.writeInt(this.weight);
    }

    protected Labels(Parcel in) {
        // Must match the write order exactly: int, String, int.
        this.labelId = in.readInt();
        this.labelName = in.readString();
        this.weight = in.readInt();
    }

    /**
     * Rebuilds Labels from a Parcel through the protected constructor, which this nested class can
     * reach.
     */
    public static final Parcelable.Creator<Labels> CREATOR = new Parcelable.Creator<Labels>() {
        @Override
        public Labels createFromParcel(Parcel source) {
            return new Labels(source);
        }

        @Override
        public Labels[] newArray(int size) {
            return new Labels[size];
        }
    };

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
