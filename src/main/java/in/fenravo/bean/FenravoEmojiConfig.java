/*
 * Holds a name, an icon and a status read from JSON, together with a position, all readable and
 * writable through plain accessors.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

public class FenravoEmojiConfig {
    @SerializedName("name")
    private String name = "";

    @SerializedName("icon")
    private String icon = "";

    /**
     * Defaults to 1 when the JSON has no status key, unlike position, which defaults to 0.
     */
    @SerializedName("status")
    private int status = 1;

    private int position = 0;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FenravoEmojiConfig{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", status=" + status +
                ", position=" + position +
                '}';
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
