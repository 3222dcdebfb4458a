package in.fenravo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts started activities to tell when the app enters and leaves the foreground. On entry the
 * three start times are set to now; on leaving, the time spent in the foreground is added to
 * today's total in "fenravo_prefs", keyed by the start of the day in whole seconds times 1000
 * (the key the use-time readers build).
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static long startTime;
    public static long lastForegroundTime;
    public static long sessionStartTime;

    private final Context context;
    private int startedCount;

    public ActivityTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            long now = System.currentTimeMillis();
            startTime = now;
            lastForegroundTime = now;
            sessionStartTime = now;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            String key = String.valueOf(CommonUtils.getTodayStartMillis());
            long used = SharedPrefsUtils.getLong(context, "fenravo_prefs", key, 0L);
            SharedPrefsUtils.putLong(context, "fenravo_prefs", key,
                    used + System.currentTimeMillis() - sessionStartTime);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
