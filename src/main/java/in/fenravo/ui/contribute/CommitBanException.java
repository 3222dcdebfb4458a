/*
 * Carries a contribute ban's day count and expiry timestamp, both parsed from the exception
 * message when the exception is constructed.
 */
package in.fenravo.ui.contribute;

import com.orhanobut.logger.Logger;

/**
 * Ban on contributing, parsed from a message of the form "days&timestamp".
 */
public class CommitBanException extends RuntimeException {
    private int banDays;
    private long banTimeStamp;

    public CommitBanException(String detailMessage) {
        super(detailMessage);
        parseBanInfo(detailMessage);
    }

    /**
     * @param message   禁止投稿的天数&到期时间
     */
    private void parseBanInfo(String message) {
        // A message such as "7&12345" yields banDays 7 and banTimeStamp 12345.
        String[] infos = message.split("&");

        // A missing part or non-numeric text is caught and logged, and any field not yet parsed
        // stays 0.
        try {
            banDays = Integer.valueOf(infos[0]);
            banTimeStamp = Long.valueOf(infos[1]);
        } catch (Exception e) {
            Logger.d("transformMessage Error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public long getBanTimeStamp() {
        return banTimeStamp;
    }

    @Override
    public String toString() {
        return "CommitJokeBanedException{" +
                "banDays=" + banDays +
                ", banTimeStamp=" + banTimeStamp +
                '}';
    }

    public int getBanDays() {
        return banDays;
    }
}
