package in.fenravo.utils;

import java.util.Locale;

public class TimeUtils {
    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on. Example: 65000 gives "1:05" and
     * 3725000 gives "1:02:05".
     */
    public static String formatDuration(long durationMillis) {
        long totalSeconds = Math.max(0, durationMillis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
