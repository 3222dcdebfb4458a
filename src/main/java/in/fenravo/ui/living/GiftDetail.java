/*
 * Gson-mapped gift record built from server JSON; getters expose only the id, name, value and
 * resource URL, and the other fields appear only in toString.
 */
package in.fenravo.ui.living;

import com.google.gson.annotations.SerializedName;

public class GiftDetail {

    @SerializedName("giftId")
    private int giftId;

    @SerializedName("category")
    private int category;

    @SerializedName("channelId")
    private int channelId;

    @SerializedName("accountId")
    private int accountId;

    /**
     * Read from the JSON key giftValue and shown by GiftAdapter as the price, with a singular
     * label when it equals 1.
     */
    @SerializedName("giftValue")
    private int value;

    @SerializedName("giftType")
    private String giftType;

    @SerializedName("giftName")
    private String name;

    @SerializedName("resourceUrl")
    private String resourceUrl;

    @SerializedName("status")
    private String status;

    @SerializedName("isDeleted")
    private int isDeleted;

    /**
     * GiftDialog's selection and MessageAdapter's gift lookup both match gifts by this id alone.
     */
    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return name;
    }

    public int getGiftValue() {
        return value;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    @Override
    public String toString() {
        return "LivingGiftDetail{" +
                "giftId=" + giftId +
                ", category=" + category +
                ", channelId=" + channelId +
                ", accountId=" + accountId +
                ", giftValue=" + value +
                ", giftType='" + giftType + '\'' +
                ", giftName='" + name + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", status='" + status + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }
}
