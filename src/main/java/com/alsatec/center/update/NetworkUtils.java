/*
 * Answers two yes/no questions from system services: whether the active network is Wi-Fi, and
 * whether no process of this app is currently in the foreground. Both methods are static and keep
 * no state.
 */
package com.alsatec.center.update;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no Wi-Fi.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True while no process of this app is in the foreground, so an update may be downloaded and
     * handed on without the user.
     */
    public static boolean isBackgroundAllowed(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // With no process list, no foreground process can be seen, so background work is allowed;
        // a missing ActivityManager gives false instead.
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // startsWith also matches the app's extra processes, e.g. "pkg:remote"; lower
            // importance means more visible, so <= IMPORTANCE_FOREGROUND matches only foreground
            // ones.
            if (process.processName != null && process.processName.startsWith(packageName)
                    && process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }
}
