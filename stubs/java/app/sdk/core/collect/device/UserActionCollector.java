// Stand-in for the usage collector of an SDK no registry serves. Its server is not rebuilt, so the record stays on the device.
package app.sdk.core.collect.device;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

/** Records, when asked, which screen was left and when, with the device info. */
public class UserActionCollector {
    private static final String PREFS_NAME = "user_action_info";

    private final Context context;
    private final String screen;

    private UserActionCollector(Activity activity) {
        this.context = activity.getApplicationContext();
        this.screen = activity.getClass().getName();
    }

    public static UserActionCollector get(Activity activity) {
        return new UserActionCollector(activity);
    }

    /** Keeps the latest record under "last_record". */
    public void upload() {
        Record record = new Record(screen, System.currentTimeMillis(), DeviceUtils.getDeviceInfo(context));
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("last_record", new Gson().toJson(record)).apply();
    }

    private static class Record {
        final String screen;
        final long time;
        final DeviceInfo deviceInfo;

        Record(String screen, long time, DeviceInfo deviceInfo) {
            this.screen = screen;
            this.time = time;
            this.deviceInfo = deviceInfo;
        }
    }
}
