/*
 * Describes one sticker, an image file name with its emoji list and a size, parsed from JSON and
 * made Parcelable. writeToParcel and the Parcel constructor must handle the three fields in the
 * same order.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Sticker implements Parcelable {
    @SerializedName("image_file")
    public String imageFileName;

    @SerializedName("emojis")
    public List<String> emojis = new ArrayList<>();

    /**
     * Not annotated, so Gson reads it under the name "size"; StickerPack.setStickers adds it into
     * the pack total.
     */
    public long size;

    /**
     * Copies the given emojis into the field's own list, so later changes to the caller's list
     * don't show here; null leaves the list empty.
     */
    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        if (emojis != null) {
            this.emojis.addAll(emojis);
        }
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "imageFileName='" + imageFileName + '\'' +
                ", emojis=" + emojis +
                ", size=" + size +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, emojis, size; the Parcel constructor reads them back in exactly this
        // sequence.
        dest.writeString(this.imageFileName);
        dest.writeStringList(this.emojis);
        dest.writeLong(this.size);
    }

    protected Sticker(Parcel in) {
        this.imageFileName = in.readString();
        this.emojis = in.createStringArrayList();
        this.size = in.readLong();
    }

    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
