/*
 * Holds the data for one push notification and builds it from two sources. fromPayload maps a
 * server MessageInfo and turns its action string into an Intent through parseIntent.
 * fromFenravoMessage maps a UserMessage onto a fixed-action intent. Both fetch the image through
 * downloadBitmap on the calling thread, so they must run off the main thread, where Android
 * forbids network access. NotificationHelper reads the fields back through the getters.
 */
package com.alsatec.center.push.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.model.MessageInfo;
import app.model.UserMessage;

import com.alsatec.statistic.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import app.push.PushLauncher;

/**
 * Desc a class associates with a notification or others
 */
public class PushMessage2 {
    /**
     * These defaults hold until a setter runs, so the builder gets -1 and empty strings rather
     * than null unless a setter passes null.
     */
    private Integer msgId = -1;
    private Integer type = -1;
    private String title = "";
    private String content = "";
    private Bitmap bitmap = null;
    private Intent intent;
    private int icon;

    /**
     * Neither factory sets this, so their messages carry -1 into the fcm_id extra unless setFcmId
     * is called afterwards.
     */
    private Long fcmId = -1L;

    public PushMessage2() {
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setTimestamp(long timestamp) {
    }

    public Integer getMsgId() {
        return msgId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Intent getIntent() {
        return intent;
    }

    public Integer getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getContent() {

        return content;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns null when the string is not a valid intent URI. An intent with no action becomes
     * ACTION_VIEW. A MAIN/LAUNCHER intent also gets RESET_TASK_IF_NEEDED, so it behaves like a
     * launch from the home screen. NEW_TASK is always added because starting an activity from a
     * non-Activity context requires it.
     */
    public static Intent parseIntent(String intentUri) {
        try {
            Intent intent = Intent.parseUri(intentUri, 0);
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            } else if (intent.getAction().equals(Intent.ACTION_MAIN) && intent.getCategories() != null && intent.getCategories().contains(Intent
                    .CATEGORY_LAUNCHER)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //为一个app创建好一个新任务栈
            return intent;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only a 200 response is decoded, and any other status returns null. decodeStream also returns
     * null for data it cannot decode. Connection failures, including the 5-second connect timeout,
     * reach the caller as IOException. The connection is wrapped by Firebase Performance
     * monitoring so the request is recorded.
     */
    public static Bitmap downloadBitmap(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            InputStream in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        }
        return null;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Long getFcmId() {
        return fcmId;
    }

    public void setFcmId(Long fcmId) {
        this.fcmId = fcmId;
    }

    public static PushMessage2 fromPayload(MessageInfo messageInfo) {
        PushMessage2 pushMessage = new PushMessage2();
        pushMessage.setMsgId(messageInfo.getId());
        pushMessage.setType(messageInfo.getMsgType());
        pushMessage.setContent(messageInfo.getSummary());
        pushMessage.setTitle(messageInfo.getTitle());
        pushMessage.setIntent(parseIntent(messageInfo.getAction()));
        pushMessage.setTimestamp(System.currentTimeMillis());
        pushMessage.setIcon(PushLauncher.getIconRes());
        // A failed download only leaves bitmap null and the message is still returned, so callers
        // must handle a null bitmap.
        try {
            pushMessage.setBitmap(downloadBitmap(messageInfo.getImageUrl()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pushMessage;
    }

    public static PushMessage2 fromFenravoMessage(UserMessage fenravoMessage) {
        Intent intent = new Intent("android.intent.action.FENRAVO_MESSAGE");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PushMessage2 pushMessage = new PushMessage2();
        pushMessage.setType(1);
        pushMessage.setMsgId(fenravoMessage.getId());
        pushMessage.setIntent(intent);
        pushMessage.setIcon(R.mipmap.ic_launcher_statusbar);
        // An empty or null image URL skips the request and leaves bitmap null.
        if (!TextUtils.isEmpty(fenravoMessage.getUserImage())) {
            try {
                pushMessage.setBitmap(downloadBitmap(fenravoMessage.getUserImage()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pushMessage.setTitle(fenravoMessage.getNickname());
        pushMessage.setContent(fenravoMessage.getContent());
        return pushMessage;
    }
}
