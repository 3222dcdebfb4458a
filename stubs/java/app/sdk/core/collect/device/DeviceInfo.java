// Stand-in for the device information object of an SDK no registry serves; the app sends it as JSON.
package app.sdk.core.collect.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/** Fields only, so that Gson writes them as they are. */
public class DeviceInfo {
    private final String deviceId;
    private final String brand;
    private final String model;
    private final String osVersion;
    private final int sdkInt;
    private final String language;
    private final String country;
    private final String timezone;
    private final String packageName;
    private String versionName;
    private int versionCode;
    private final int screenWidth;
    private final int screenHeight;

    DeviceInfo(Context context) {
        deviceId = DeviceUtils.getDeviceId(context);
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        sdkInt = Build.VERSION.SDK_INT;
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        country = locale.getCountry();
        timezone = TimeZone.getDefault().getID();
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
