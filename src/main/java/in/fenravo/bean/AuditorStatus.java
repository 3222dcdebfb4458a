/*
 * Carries an auditor's status as parsed from JSON: two role flags, review and coin counters for
 * today and in total, an icon and a level. Only today's two counters have getters and setters; the
 * other fields show up only in toString.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

public class AuditorStatus {
    /**
     * Flags default to false and counters to 0, so a key missing from the JSON reads as those
     * values.
     */
    @SerializedName("isAuditor")
    private Boolean auditor = false;

    @SerializedName("isCandidate")
    private Boolean candidate = false;

    @SerializedName("validReviewToday")
    private int validReviewToday = 0;

    @SerializedName("coinGainedToday")
    private int coinGainedToday = 0;

    @SerializedName("validReviewTotal")
    private int validReviewTotal = 0;

    @SerializedName("coinGainedTotal")
    private int coinGainedTotal = 0;

    @SerializedName("userIcon")
    private String userIcon = "";

    @SerializedName("level")
    private int level = 0;

    public int getCoinGainedToday() {
        return coinGainedToday;
    }

    public int getValidReviewToday() {
        return validReviewToday;
    }

    @Override
    public String toString() {
        return "AuditorStatus{" +
                "isAuditor=" + auditor +
                ", isCandidate=" + candidate +
                ", validReviewToday=" + validReviewToday +
                ", coinGainedToday=" + coinGainedToday +
                ", validReviewTotal=" + validReviewTotal +
                ", coinGainedTotal=" + coinGainedTotal +
                ", userIcon='" + userIcon + '\'' +
                ", level=" + level +
                '}';
    }

    /**
     * Only today's counters can change after parsing; the totals, flags, icon and level keep their
     * parsed values.
     */
    public void setCoinGainedToday(int coinGainedToday) {
        this.coinGainedToday = coinGainedToday;
    }

    public void setValidReviewToday(int validReviewToday) {
        this.validReviewToday = validReviewToday;
    }
}
