/*
 * Holds per-account counters parsed from JSON by Gson under the SerializedName keys, and carries
 * them between Android components as a Parcelable. Gson fills the fields directly, so the public
 * no-argument constructor leaves the counters null and members 0 until parsing. For Parcel
 * transport, writeToParcel runs on the sender and CREATOR, through the Parcel constructor, runs on
 * the receiver. Parcel values carry no names, so both sides must handle the same fields in the
 * same order.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Account implements Parcelable{
    @SerializedName("accountId")
    private Integer accountId = null;
    @SerializedName("fans")
    private Integer fans;
    @SerializedName("follows")
    private Integer follows;
    @SerializedName("integral")
    private Integer integral;
    @SerializedName("labels")
    private Integer labels;
    @SerializedName("injoys")
    private Integer injoys;
    @SerializedName("comments")
    private Integer comments;
    @SerializedName("favorites")
    private Integer favorites;
    @SerializedName("members")
    private int members;


    public Account(){

    }

    public Integer getAccountId() {
        // Maps a missing id to 0, so a response without accountId yields 0 rather than null.
        return this.accountId == null ? 0 : this.accountId;
    }

    public Integer getComments() {
        return comments;
    }

    public Integer getFans() {
        return fans;
    }

    public Integer getFavorites() {
        return favorites;
    }

    public Integer getFollows() {
        return follows;
    }

    public Integer getInjoys() {
        return injoys;
    }

    public Integer getIntegral() {
        return integral;
    }

    public Integer getLabels() {
        return labels;
    }
    @Override
    public String toString() {
        return "Account{" +
                "accountId=" + accountId +
                ", fans=" + fans +
                ", follows=" + follows +
                ", labels=" + labels +
                ", injoys=" + injoys +
                ", comments=" + comments +
                ", favorites=" + favorites +
                ", members=" + members +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed Integer with its type, so a null counter survives the round
        // trip and is read back as null.
        dest.writeValue(this.accountId);
        dest.writeValue(this.fans);
        dest.writeValue(this.follows);
        dest.writeValue(this.integral);
        dest.writeValue(this.labels);
        dest.writeValue(this.injoys);
        dest.writeValue(this.comments);
        dest.writeValue(this.favorites);
        dest.writeInt(this.members);
    }

    protected Account(Parcel in) {
        // Reads in exactly the write order: accountId, fans, follows, integral, labels, injoys,
        // comments, favorites, then members. Swapping two lines would silently put one counter's
        // value into another field.
        this.accountId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fans = (Integer) in.readValue(Integer.class.getClassLoader());
        this.follows = (Integer) in.readValue(Integer.class.getClassLoader());
        this.integral = (Integer) in.readValue(Integer.class.getClassLoader());
        this.labels = (Integer) in.readValue(Integer.class.getClassLoader());
        this.injoys = (Integer) in.readValue(Integer.class.getClassLoader());
        this.comments = (Integer) in.readValue(Integer.class.getClassLoader());
        this.favorites = (Integer) in.readValue(Integer.class.getClassLoader());
        this.members = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild Account objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
