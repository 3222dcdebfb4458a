/*
 * Pairs an emoji's text with an image URL, both filled from JSON and defaulting to empty strings.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

public class Emoji {
    @SerializedName("text")
    public String text = "";

    @SerializedName("url")
    public String url = "";

    /**
     * Two emojis are equal when their text matches; the URL plays no part in the comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Emoji) {
            return ((Emoji) obj).text.equals(text);
        }
        return false;
    }

    @Override
    public String toString() {
        return "FenravoEmoji{" +
                "text='" + text + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
