/*
 * Describes a server-configured event with a name, an h5Url page, an image, a begin/end time
 * window and display settings. Gson parses it, and Android components pass it between them as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in lockstep: the same nine
 * fields, in the same order, with matching int, String and long calls. The class has only getters,
 * so values never change after parsing or unparceling.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Event implements Parcelable {
    @SerializedName("id")
    private int eventId;
    @SerializedName("name")
    private String eventName;
    @SerializedName("h5Url")
    private String h5Url;
    @SerializedName("imageUrl")
    private String imageUrl;
    /**
     * Stored as a long and moved with writeLong/readLong, so values beyond int range keep their
     * full width.
     */
    @SerializedName("beginTime")
    private long beginTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("showArea")
    private int showArea;
    @SerializedName("showTimes")
    private int showTimes;
    @SerializedName("actionType")
    private int actionType;

    public Event() {
    }

    public int getActionType() {
        return actionType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getH5Url() {
        return h5Url;
    }

    public int getEventId() {
        return eventId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEventName() {
        return eventName;
    }

    public int getShowArea() {
        return showArea;
    }


    public int getShowTimes() {
        return showTimes;
    }

    @Override
    public String toString() {
        return "Event{" +
                "id=" + eventId +
                ", name=" + eventName +
                ", h5Url='" + h5Url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", showArea='" + showArea + '\'' +
                ", showTimes='" + showTimes + '\'' +
                ", actionType='" + actionType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that Event(Parcel) reads back; a new field needs
        // the same position in both.
        dest.writeInt(this.eventId);
        dest.writeString(this.eventName);
        dest.writeString(this.h5Url);
        dest.writeString(this.imageUrl);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.showArea);
        dest.writeInt(this.showTimes);
        dest.writeInt(this.actionType);
    }

    public Event(Parcel in) {
        // Each read must match the type of its write; reading an int where a long was written
        // would shift every later field.
        this.eventId = in.readInt();
        this.eventName = in.readString();
        this.h5Url = in.readString();
        this.imageUrl = in.readString();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.showArea = in.readInt();
        this.showTimes = in.readInt();
        this.actionType = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild Event objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
