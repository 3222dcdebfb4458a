// Stand-in for the token builder of an SDK no registry serves: the app sends it as JSON with its requests.
package app.sdk.core.collect.device;

import android.content.Context;

/** Fields only, so that Gson writes them as they are. */
public class AppToken {
    private final String packageName;
    private final long timestamp;
    private DeviceInfo deviceInfo;

    private AppToken(Context context) {
        packageName = context.getPackageName();
        timestamp = System.currentTimeMillis();
    }

    public static AppToken create(Context context) {
        return new AppToken(context);
    }

    public AppToken setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }
}
