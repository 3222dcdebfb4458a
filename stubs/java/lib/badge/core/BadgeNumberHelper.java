// Stand-in for a launcher-badge helper no registry serves (lib.badge.core.BadgeNumberHelper, also called as com.extras.notification.NotificationCountHelper).
package lib.badge.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the badge count to launchers that take it by broadcast and keeps it in preferences. On
 * Android 8 and later the launcher badge follows the app's notifications by itself.
 */
public class BadgeNumberHelper {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static BadgeNumberHelper instance;

    private final Context context;

    private BadgeNumberHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BadgeNumberHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeNumberHelper(context);
        }
        return instance;
    }

    public void setBadgeNumber(int count) {
        int number = Math.max(0, count);
        context.getSharedPreferences("badge_prefs", Context.MODE_PRIVATE).edit().putInt("badge_number", number).apply();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
