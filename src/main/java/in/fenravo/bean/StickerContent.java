/*
 * Top-level sticker document holding the list of sticker packs plus store links for Android and
 * iOS, with a preset Android link and an empty iOS link by default.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerContent {
    @SerializedName("sticker_packs")
    private List<StickerPack> stickerPacks;

    @SerializedName("android_play_store_link")
    private String playStoreLink = "https://play.google.com/store/apps/details?id=in.fenravo.gp&referrer=utm_source%3DStickerMore%26utm_campaign%3DWASticker";

    @SerializedName("ios_app_store_link")
    private String iosAppStoreLink = "";

    public List<StickerPack> getStickerPacks() {
        return stickerPacks;
    }

    @Override
    public String toString() {
        return "StickerContent{" +
                "playStoreLink='" + playStoreLink + '\'' +
                ", appStroeLinke='" + iosAppStoreLink + '\'' +
                ", stickerPacks=" + stickerPacks +
                '}';
    }

    /**
     * Stores the list reference as given; the list is not copied.
     */
    public void setStickerPacks(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }
}
