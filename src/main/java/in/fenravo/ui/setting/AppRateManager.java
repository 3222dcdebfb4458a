/*
 * Decides whether to show the rating prompt and records whether the user has already rated.
 * maybeShowRateDialog stops early once has_rated is stored. Otherwise it shows RateDialog when
 * total use time exceeds 20 minutes or the stored fan count exceeds 100. Use time adds the current
 * session, measured from ActivityTracker.startTime, to a per-day total read from a key built from
 * local midnight. RateDialog writes has_rated back through setHasRated.
 */
package in.fenravo.ui.setting;

import android.content.Context;

import common.util.log.Logger;

import in.fenravo.App;
import in.fenravo.utils.ActivityTracker;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.Calendar;
import java.util.Date;

public class AppRateManager {

    /**
     * Returns true only when the dialog was shown. Either test is enough: 150 fans with 5 minutes
     * of use still show it. 20 * 60 * 1000 is 1,200,000 ms.
     */
    public static boolean maybeShowRateDialog(Context context) {

        boolean rated = SharedPrefsUtils.getBoolean3(context, "common_config", "has_rated", false);
        if (rated) {

            return false;
        }
        int fans = SharedPrefsUtils.getInt3(context, "fenravo_prefs", "user_fans", 0);
        if (getTotalUseTime() > 20 * 60 * 1000 || fans > 100) {

            showRateDialog(context);
            SharedPrefsUtils.putBoolean3(context, "common_config", "rate_app_showed", true);
            return true;
        } else {

            return false;
        }
    }

    private static void showRateDialog(Context context) {

        RateDialog rateDialog = new RateDialog(context);
        rateDialog.show();
        CommonUtils.logEvent("rate_dialog_show", context);
    }

    public static long getTodayUseTime() {

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // MILLISECOND is not reset above, so dividing and multiplying by 1000 drops it and keeps
        // the key the same all day. With nothing stored under that key the result is 0.
        long result = calendar.getTimeInMillis() / 1000;
        result = 1000 * result;
        long time = SharedPrefsUtils.getLong3(App.getInstance().getApplicationContext(), "fenravo_prefs", String.valueOf(result), 0L);
        Logger.debug("getTodayUseTime :" + time);
        return time;
    }

    public static void setHasRated(Context context, boolean hasRated) {

        SharedPrefsUtils.putBoolean3(context, "common_config", "has_rated", hasRated);
    }

    /**
     * Returns elapsed time since ActivityTracker.startTime plus today's stored time. With nothing
     * stored today, it counts from local midnight at the earliest.
     */
    private static long getTotalUseTime() {

        long result = ActivityTracker.startTime;
        long todayUseTime = getTodayUseTime();
        if (todayUseTime == 0) {

            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long now = calendar.getTimeInMillis() / 1000;
            result = Math.max(result, 1000 * now);
        }
        return System.currentTimeMillis() - result + getTodayUseTime();
    }
}
