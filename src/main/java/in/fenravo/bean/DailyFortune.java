/*
 * Holds one day's fortune parsed from JSON: four integer star ratings and a fortune text, all
 * read-only after parsing.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

public class DailyFortune {
    @SerializedName("sexStar")
    private int sexStar;
    @SerializedName("vibeStar")
    private int vibeStar;
    @SerializedName("successStar")
    private int successStar;
    @SerializedName("hustleStar")
    private int hustleStar;
    /**
     * Has no initializer, so it stays null when the JSON omits the key, while a missing star field
     * reads as 0.
     */
    @SerializedName("todayFortune")
    private String todayFortune;

    public int getVibeStar() {
        return vibeStar;
    }

    public int getSexStar() {
        return sexStar;
    }

    public int getSuccessStar() {
        return successStar;
    }

    public String getTodayFortune() {
        return todayFortune;
    }

    public int getHustleStar() {
        return hustleStar;
    }
}
