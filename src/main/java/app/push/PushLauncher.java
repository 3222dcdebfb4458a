/*
 * Starts FPushService and keeps a few static settings around it. start and enterApp lazily create
 * a single instance, whose constructor reads the debug flag from AppConfig and starts the service;
 * later calls start the service directly. The debug flag stays false until the first start or
 * enterApp. PushManager reads it when building its clients, so one of these must run before
 * PushManager is created for debug logging to take effect.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import app.config.AppConfig;

import com.alsatec.center.push.service.FPushService;
import com.alsatec.statistic.R;

public class PushLauncher {

    private static PushLauncher instance;
    /**
     * Defaults to the status-bar launcher icon until setIconRes replaces it.
     */
    private static int iconRes = R.mipmap.ic_launcher_statusbar;
    private static boolean debugEnabled;

    private PushLauncher(Context context) {
        debugEnabled = AppConfig.isDebugEnabled();
        Intent intent = new Intent(context, FPushService.class);
        context.startService(intent);
    }

    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new PushLauncher(context);
        } else {
            Intent intent = new Intent(context, FPushService.class);
            context.startService(intent);
        }
    }

    /**
     * On a first call the service is started twice: once plainly by the constructor, then with the
     * enter-app action.
     */
    public static synchronized void enterApp(Context context) {
        if (instance == null) {
            instance = new PushLauncher(context);
        }

        Intent intent = new Intent(context, FPushService.class);
        intent.setAction("android.intent.action.FP_ACTION_ENTER_APP");
        context.startService(intent);
    }

    public static void updateBadgeNumber(Context context) {
        FPushService.updateBadgeNumber(context);
    }

    public static void setIconRes(int iconRes) {
        PushLauncher.iconRes = iconRes;
    }

    public static int getIconRes() {
        return iconRes;
    }

    public static void sendMessageEvent(Context context, long msgId, int type, String intentUri, String title, String imageUrl, String content) {

        FPushService.showPushMessage(context, msgId, type, intentUri, title, imageUrl, content);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

}
