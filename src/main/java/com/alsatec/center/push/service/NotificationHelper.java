/*
 * Builds and posts system notifications for push messages, follow updates and plain alerts. The
 * show* methods lay a PushMessage2's title, content, bitmap and icon into a NotificationCompat
 * builder and wrap its intent with createPendingIntent. On Android O and later they make sure a
 * per-style channel exists, then post under the message id. sendNotification is the shared path
 * for callers that already hold a PendingIntent, and the last two methods build activity
 * PendingIntents and route through it.
 */
package com.alsatec.center.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import app.config.AppConfig;
import common.util.log.Logger;
import app.model.UserMessage;
import app.model.UserProfile;

import com.alsatec.statistic.R;

import java.util.List;

/**
 * Desc send a notification about some event, e.g. message,
 * so that user can know easily.
 */
public class NotificationHelper {

    /**
     * A tap sends a broadcast to a fixed package and the receiver class from AppConfig instead of
     * launching the intent directly. The intent travels as a toUri(0) string, which
     * Intent.parseUri with flags 0 turns back into an Intent. The id is both an extra and the
     * request code, so different ids get separate PendingIntents. A repeated id reuses the same
     * PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest values.
     */
    private static PendingIntent createPendingIntent(Context context, Intent intent, int id, long fcmId) {
        Intent notificationIntent = new Intent("android.intent.action.FP_ACTION_NOTIFICATION");
        notificationIntent.setClassName("in.fenravo.gp", AppConfig.getBroadcastReceiver());
        notificationIntent.putExtra("intent_nf", intent.toUri(0));
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("fcm_id", fcmId);
        return PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The collapsed view comes from notification_image and shows only the message bitmap in
     * custom_icon. The title and text are still set on the builder for the ticker and content
     * fields.
     */
    public static void showDefaultNotification(Context context, PushMessage2 msg) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_image);
        remoteViews.setImageViewBitmap(R.id.custom_icon, msg.getBitmap());

        // The "push" channel id is only a default. On O and later setChannelId below overrides it,
        // and below O channels are ignored, so PRIORITY_MAX and DEFAULT_VIBRATE decide how the
        // notification alerts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setContent(remoteViews)
                .setSmallIcon(msg.getIcon())
                .setTicker(msg.getTitle())
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(createPendingIntent(context, msg.getIntent(), msg.getMsgId(), msg.getFcmId()));
        Notification notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so doing this on every post is harmless. Each style has its own id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId("1003");
            NotificationChannel fcmChannel = new NotificationChannel("1003",
                    "Fenravo", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(fcmChannel);
        }
        notification = builder.build();

        // The message id is the notification id, so a later message with the same id replaces this
        // one. Messages whose id was never set all share -1 and replace each other.
        manager.notify(msg.getMsgId(), notification);
    }

    /**
     * Standard layout with the bitmap as large icon, on channel 1001. This is the only
     * PushMessage2 path that calls hideRightIcon.
     */
    public static void showImageTextNotification(Context context, PushMessage2 msg) {

        Logger.debug("showImageTextNotification");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setLargeIcon(msg.getBitmap())
                .setSmallIcon(msg.getIcon())
                .setTicker(msg.getTitle())
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(createPendingIntent(context, msg.getIntent(), msg.getMsgId(), msg.getFcmId()));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId("1001");
            NotificationChannel fcmChannel = new NotificationChannel("1001",
                    "Fenravo", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(fcmChannel);
        }
        notification = builder.build();
        // Must come after build(), because the RemoteViews it edits exist only on the built
        // Notification. It must also come before notify(), which hands the notification to the
        // system.
        hideRightIcon(context, notification);
        manager.notify(msg.getMsgId(), notification);
    }


    /**
     * The expanded form uses notification_big_image filled with the bitmap, title and content,
     * while the collapsed form stays the standard layout. It shares channel 1004 with
     * showCustomNotification and requests no vibration default.
     */
    public static void showBigImageNotification(Context context, PushMessage2 msg) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_image);


        Logger.debug("showBigImageNotification bitmap:" + msg.getBitmap());
        remoteViews.setImageViewBitmap(R.id.iv_image, msg.getBitmap());
        remoteViews.setTextViewText(R.id.tv_custom_title, msg.getTitle());
        remoteViews.setTextViewText(R.id.tv_custom_content, msg.getContent());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setCustomBigContentView(remoteViews)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .setContentIntent(createPendingIntent(context, msg.getIntent(), msg.getMsgId(), msg.getFcmId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(msg.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setLargeIcon(msg.getBitmap())
                .setSmallIcon(msg.getIcon())
                .setColor(0xFF0000);

        Notification notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId("1004");
            NotificationChannel fcmChannel = new NotificationChannel("1004",
                    "Fenravo", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(fcmChannel);
        }
        notification = builder.build();

        Logger.debug("showBigImageNotification notification:");
        manager.notify(msg.getMsgId(), notification);
    }


    /**
     * The collapsed view is replaced by notification_custom, with the bitmap in rectangle_icon and
     * both text views forced to black. No content title or text is set on the builder, so only the
     * custom view and the ticker carry them.
     */
    public static void showCustomNotification(Context context, PushMessage2 msg) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom);


        Logger.debug("showBigImageNotification bitmap:" + msg.getBitmap());
        remoteViews.setImageViewBitmap(R.id.rectangle_icon, msg.getBitmap());
        remoteViews.setTextViewText(R.id.tv_custom_title, msg.getTitle());
        remoteViews.setTextColor(R.id.tv_custom_title, Color.BLACK);
        remoteViews.setTextViewText(R.id.tv_custom_content, msg.getContent());
        remoteViews.setTextColor(R.id.tv_custom_content, Color.BLACK);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setContent(remoteViews)
                .setContentIntent(createPendingIntent(context, msg.getIntent(), msg.getMsgId(), msg.getFcmId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(msg.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(msg.getIcon());

        Notification notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId("1004");
            NotificationChannel fcmChannel = new NotificationChannel("1004",
                    "Fenravo", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(fcmChannel);
        }
        notification = builder.build();

        Logger.debug("showBigImageNotification notification:");
        manager.notify(msg.getMsgId(), notification);
    }

    /**
     * Looks up the framework view id named right_icon at run time. getIdentifier returns 0 when
     * the platform has no such id, and then nothing changes. Each of the three RemoteViews may be
     * absent, so each is null-checked. INVISIBLE keeps the view's space, unlike GONE.
     */
    private static void hideRightIcon(Context context, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int right_icon_id = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (right_icon_id != 0) {
                if(notification.contentView != null){
                    notification.contentView.setViewVisibility(right_icon_id, View.INVISIBLE);
                }
                if(notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
                }
                if(notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
                }
            }
        }
    }

    static void showNotifications(Context context, List<UserMessage> msgList) {

    }


    /**
     * The large icon is decoded from the application's launcher icon and the small icon is the
     * fixed status-bar mipmap, on channel 1000. contentId becomes the notification id, so
     * reposting with the same id replaces the earlier one.
     */
    public static void sendNotification(Context context, String title, String content, PendingIntent pendingIntent, int contentId) {
        Bitmap bigPic = BitmapFactory.decodeResource(context.getResources(),
                context.getApplicationInfo().icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setLargeIcon(bigPic)
                .setSmallIcon(R.mipmap.ic_launcher_statusbar)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);
        Logger.debug("sendNotification msgId:" + contentId);
        Notification notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId("1000");
            NotificationChannel fcmChannel = new NotificationChannel("1000",
                    "Fenravo", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(fcmChannel);
        }
        notification = builder.build();
        hideRightIcon(context, notification);
        manager.notify(contentId, notification);
    }

    /**
     * contentId is also the request code, so a new intent for the same id overwrites the pending
     * one's extras instead of creating another.
     */
    public static void sendIntentNotification(Context context, String content, int contentId, Intent intent) {
        sendNotification(context, "Fenravo", content, PendingIntent.getActivity(context, contentId, intent, PendingIntent.FLAG_UPDATE_CURRENT), contentId);
    }

    public static void showFollowUpdateNotification(Context context, UserProfile profile, int notifyId) {
        String title = "Fenravo";
        // The text comes from the follow_update_msg format with the profile's nickname and count.
        String content = context.getResources().getString(R.string.follow_update_msg, profile.getNickName(), profile.getFenravoCount());

        // The intent is restricted to this app's package and selected by action. It carries the
        // account id and a two-element array of nickname and an empty string.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("android.intent.action.FENRAVO_USER_CENTER");
        intent.putExtra("account_id", profile.getAccountId());
        intent.putExtra("user_data", new String[]{profile.getNickName(), ""});
        sendNotification(context, title, content, PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT), notifyId);
    }

}
