/*
 * Describes one sticker pack: its identity, publisher details, links, a list of stickers, a total
 * size and a whitelist flag. It can be built from an identifier, parsed from JSON or rebuilt from
 * a Parcel, and each path fills the fields differently. setStickers keeps totalSize in step with
 * the stickers' sizes, while writeToParcel and the Parcel constructor must list the thirteen
 * values in one shared order.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickerPack implements Parcelable {
    @SerializedName("identifier")
    public String identifier;

    @SerializedName("name")
    public String name = "Funbox Fun";

    @SerializedName("publisher")
    public String publisher = "Funbox";

    @SerializedName("tray_image_file")
    public String trayImageFile = "fenravo.png";

    @SerializedName("publisher_email")
    public String publisherEmail = "";

    @SerializedName("publisher_website")
    public String publisherWebsite = "";

    @SerializedName("privacy_policy_website")
    public String privacyPolicyWebsite = "";

    @SerializedName("license_agreement_website")
    public String licenseAgreementWebsite = "";

    public String iosAppStoreLink;

    @SerializedName("stickers")
    private List<Sticker> stickers = new ArrayList<>();

    /**
     * Set to 2 by the identifier constructor and recomputed as a sum of sticker sizes by
     * setStickers; no getter exposes it.
     */
    private long totalSize;

    public String androidPlayStoreLink = "https://play.google.com/store/apps/details?id=in.fenravo.gp&referrer=utm_source%3DStickerMore%26utm_campaign%3DWASticker";

    /**
     * Starts true; setWhitelisted and the Parcel constructor are the only places that change it.
     */
    private boolean whitelisted = true;

    /**
     * Seeds the pack with two stickers, sticker1.webp and sticker2.webp, each with an empty emoji
     * list and size 0.
     */
    public StickerPack(String identifier) {
        this.identifier = identifier;
        stickers = new ArrayList<>();
        stickers.add(new Sticker("sticker1.webp", null));
        stickers.add(new Sticker("sticker2.webp", null));
        totalSize = 2;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    @Override
    public String toString() {
        return "StickerPack{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", trayImageFile='" + trayImageFile + '\'' +
                ", publisherEmail='" + publisherEmail + '\'' +
                ", publisherWebsite='" + publisherWebsite + '\'' +
                ", privacyPolicyWebsite='" + privacyPolicyWebsite + '\'' +
                ", licenseAgreementWebsite='" + licenseAgreementWebsite + '\'' +
                ", iosAppStoreLink='" + iosAppStoreLink + '\'' +
                ", stickers=" + stickers +
                ", totalSize=" + totalSize +
                ", androidPlayStoreLink='" + androidPlayStoreLink + '\'' +
                ", isWhitelisted=" + whitelisted +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order one for one; a new field
        // has to go in at the same position in both.
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.publisher);
        dest.writeString(this.trayImageFile);
        dest.writeString(this.publisherEmail);
        dest.writeString(this.publisherWebsite);
        dest.writeString(this.privacyPolicyWebsite);
        dest.writeString(this.licenseAgreementWebsite);
        dest.writeString(this.iosAppStoreLink);
        // Each sticker is flattened by Sticker.writeToParcel and later rebuilt through
        // Sticker.CREATOR.
        dest.writeTypedList(this.stickers);
        dest.writeLong(this.totalSize);
        dest.writeString(this.androidPlayStoreLink);
        // The flag travels as a byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.whitelisted ? (byte) 1 : (byte) 0);
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }

    /**
     * Replaces the list reference and recomputes totalSize as the sum of sticker sizes: sizes 100
     * and 250 give 350, an empty list gives 0, and a null list throws NullPointerException in the
     * loop.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
        totalSize = 0;
        for (Sticker sticker : stickers) {
            totalSize += sticker.size;
        }
    }

    protected StickerPack(Parcel in) {
        // This default is overwritten by the last byte read below.
        this.whitelisted = true;
        this.identifier = in.readString();
        this.name = in.readString();
        this.publisher = in.readString();
        this.trayImageFile = in.readString();
        this.publisherEmail = in.readString();
        this.publisherWebsite = in.readString();
        this.privacyPolicyWebsite = in.readString();
        this.licenseAgreementWebsite = in.readString();
        this.iosAppStoreLink = in.readString();
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.totalSize = in.readLong();
        this.androidPlayStoreLink = in.readString();
        this.whitelisted = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StickerPack> CREATOR = new Parcelable.Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel source) {
            return new StickerPack(source);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
