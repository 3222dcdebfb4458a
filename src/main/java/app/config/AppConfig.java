package app.config;

import in.fenravo.utils.AppConstants;

import java.util.List;

/**
 * Process-wide settings for the push and update modules. StoragePaths.init fills them once at
 * start; until then the base URL is the app's own base.
 */
public class AppConfig {
    private static boolean debugEnabled;
    private static boolean logEnabled;
    private static String channel;
    private static String baseUrl = AppConstants.baseUrl + "/";
    private static String storageDir;
    private static String broadcastReceiver;
    private static String[] permissions;
    private static List<String> riskApps;

    public static void setDebugEnabled(boolean debugEnabled) {
        AppConfig.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        AppConfig.logEnabled = logEnabled;
    }

    public static void setChannel(String channel) {
        AppConfig.channel = channel;
    }

    /**
     * Retrofit needs the value to end in "/".
     */
    public static void setBaseUrl(String baseUrl) {
        AppConfig.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setStorageDir(String storageDir) {
        AppConfig.storageDir = storageDir;
    }

    /**
     * Class name of the receiver that push notifications open.
     */
    public static void setBroadcastReceiver(String broadcastReceiver) {
        AppConfig.broadcastReceiver = broadcastReceiver;
    }

    public static String getBroadcastReceiver() {
        return broadcastReceiver;
    }

    public static void setPermissions(String[] permissions) {
        AppConfig.permissions = permissions;
    }

    public static void setRiskApps(List<String> riskApps) {
        AppConfig.riskApps = riskApps;
    }
}
