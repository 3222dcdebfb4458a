/*
 * Handles Firebase push callbacks. A data payload goes to `sendNotificationMsg`, which wraps the
 * content link in a `SplashActivity` intent (the link is rewritten to `ShowVideoActivity` for type
 * 5) and serialises it into a URI string. It then passes a `PushMessage` to
 * `sendFenravoNotification`, which starts `FPushService` and forwards the fields to `PushLauncher`
 * off the main thread. A new token goes to `sendPushRegistrationToServer`, which uses per-type
 * SharedPreferences keys in `"fenravo_prefs"` to decide whether to upload, and updates them only
 * after the server reports success.
 */
package in.fenravo.social.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import common.util.log.Logger;

import app.push.PushLauncher;

import com.alsatec.center.push.service.FPushService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import in.fenravo.App;
import in.fenravo.bean.PushMessage;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private void logTaskDone() {
        Logger.debug("Short lived task is done.");
    }

    /**
     * A message whose data map is empty is only logged and then dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug("MyFirebaseMessagingService From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug("Message data payload: " + remoteMessage.getData());
            logTaskDone();
            sendNotificationMsg(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // `force=true` uploads every fresh token whatever is cached, as long as an account id is
        // set; type 1 selects the `"_1"` preference keys.
        sendPushRegistrationToServer(this, true, token, 1);
    }

    public void sendNotificationMsg(Map<String, String> data) {
        Logger.info("sendNotificationMsg " + data);
        String linkFromSer = data.get("link");
        String title = data.get("title");
        String icon = data.get("icon");
        String body = data.get("body");
        String id = data.get("id");
        String msgType = data.get("msgType");
        String fenravoType = data.get("fenravoType");
        // `id` and `msgType` are later parsed with `Long.valueOf` and `Integer.valueOf` outside
        // the try, so a non-numeric value throws `NumberFormatException` out of this method.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(msgType)) {
            Logger.debug(" sendNotificationMsg Old:" + fenravoType + " " + linkFromSer);
            // for fenravo type 5, point the link at ShowVideoActivity
            String fenravoContentUrl = null;
            // Any failure here, such as a non-numeric fenravoType or a null or malformed link,
            // leaves fenravoContentUrl null, and the server link is used unchanged.
            try {
                if (!TextUtils.isEmpty(fenravoType)) {
                    int fenravoTypeInt = Integer.valueOf(fenravoType);
                    if (fenravoTypeInt == 5) {
                        // Reads the server link as an intent URI, the same string format that
                        // `toUri(0)` produces below.
                        int fenravoId = Intent.parseUri(linkFromSer, 0)
                                .getIntExtra("fenravo_id", 0);
                        // A link without an fenravo_id extra yields 0, so no rewrite happens.
                        if (fenravoId != 0) {
                            Intent intent = new Intent(App.getInstance()
                                .getApplicationContext()
                                , ShowVideoActivity.class);
                            intent.putExtra("enter_mode", 1);
                            intent.putExtra("fenravo_id", fenravoId);
                            // Serialises the intent, e.g.
                            // "#Intent;component=...;i.enter_mode=1;i.fenravo_id=42;end", so it can
                            // travel as a plain string.
                            fenravoContentUrl = intent.toUri(0);
                            Logger.debug(" sendNotificationMsg New:" + fenravoContentUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The rewritten link is used only when it is non-empty; otherwise the server link is
            // passed on as is, even if it is null.
            String finalLink = TextUtils.isEmpty(fenravoContentUrl) ? linkFromSer : fenravoContentUrl;

            // The outer intent always targets `SplashActivity`, so for type 5 the result is
            // nested: a `ShowVideoActivity` URI string carried inside a `SplashActivity` URI as
            // `"content_url"`.
            Intent intent = new Intent(App.getInstance().getApplicationContext(), SplashActivity.class);
            intent.putExtra("enter_mode", 1);
            intent.putExtra("content_url", finalLink);

            long pushMessageId = Long.valueOf(id);
            int pushMessageType = Integer.valueOf(msgType);
            Logger.debug("sendFenravoNotificationMessage " + intent.toUri(0));
            // The serialised outer intent becomes the message link; `title`, `icon` and `body` are
            // passed as they arrived and may be null.
            sendFenravoNotification(this, new PushMessage(pushMessageId, pushMessageType, intent.toUri(0), title, icon, body));
        } else {
            Logger.info("bad message Id or message type!");
        }


    }

    public static void sendFenravoNotification(Context context, PushMessage message) {
        Logger.info("sendFenravoNotificationMessage,  " + message);
        // check necessary param
        if (TextUtils.isEmpty(message.getBody()) || message.getId() <= 0) {
            // Reached when the body is empty or the id is not positive, for example an id parsed
            // from `"0"`, and nothing is started or sent.
            return;
        }

        // On newer Android versions `startService` can throw `IllegalStateException` while the app
        // is in the background. That exception is caught here, and the event below is still sent.
        try {
            context.startService(new Intent(context, FPushService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // start task for sending event
        Observable.create(new Observable.OnSubscribe<String>() {
            // Through `subscribeOn(Schedulers.io())`, `sendMessageEvent` runs on an IO thread. The
            // single `""` only signals completion to the main-thread observer, which just logs;
            // its `onError` is empty, so anything thrown by `sendMessageEvent` is swallowed.
            @Override
            public void call(Subscriber<? super String> subscriber) {
                PushLauncher.sendMessageEvent(context, message.getId(), message.getMsgType(),
                    message.getLink(), message.getTitle(), message.getIcon(), message.getBody());

                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(String ignored) {
                    Logger.debug("sendFenravoNotificationMessage end");
                }

            });

    }

    public static void sendPushRegistrationToServer(Context context, boolean force, final String token, int type) {
        // Keys each cache by type, e.g. type 1 uses `"push_token_1"` and `"push_update_time_1"`,
        // so each push type keeps its own token and upload time.
        final String suffix = "_" + String.valueOf(type);
        final int accountId = SocialManager.getInstance().getAccountId();
        String savedToken = SharedPrefsUtils.getString(context, "fenravo_prefs", "push_token" + suffix, "");
        // The default of 0 for `lastTime` means a type that has never uploaded always passes the
        // one-day check.
        long lastTime = SharedPrefsUtils.getLong(context, "fenravo_prefs", "push_update_time" + suffix, 0L);
        // Nothing is sent without a non-empty token and accountId > 0, even when forced. The day
        // limit is DateUtils.DAY_IN_MILLIS (86,400,000 ms).
        Logger.debug("sendPushRegistrationToServer, sendFcmId Token, token:" + token + ", type:" + type + ", accountId:" + accountId + ", force:" + force + ", lastToken:" + savedToken);
        // upload when forced, when the token changed or when a day has passed since the last upload
        if (!TextUtils.isEmpty(token) && accountId > 0 &&
            (force || TextUtils.isEmpty(savedToken) || !token.equals(savedToken)
                || System.currentTimeMillis() - lastTime > DateUtils.DAY_IN_MILLIS)) {


            // The one-day rule example: the same token saved at 10:00 yesterday and checked at
            // 10:01 today gives a gap of 86,460,000 ms, which exceeds 86,400,000, so it is
            // uploaded again.
            Logger.info("sendFcmId Token, update token:" + token + "     type:" + type);
            int delay = 0;
            // Type 2 waits 2 seconds before posting, and every other type posts with no delay.
            if (type == 2) {
                delay = 2;
            }
            // In RxJava 1, `delay` emits on the computation scheduler, and `observeOn` moves
            // `onNext` to the main thread, where the upload request is issued.
            Observable.just("").delay(delay, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(String scope) {
                    //  send to server
                    App.getInstance().getSettings()
                        .postFcmInfo(token, accountId, type, Build.MODEL, Build.MANUFACTURER)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        // A failure is only logged and nothing is saved, so the cache still
                        // triggers an upload on a later call.
                        @Override
                        public void onError(Throwable e) {
                            Logger.info("onError:" + e);
                        }

                        @Override
                        public void onNext(ServerResponse baseServerResponse) {
                            Logger.debug("sendFcmId onNext:" + baseServerResponse);
                            // The token and the timestamp are saved together and only on a
                            // successful response, using the application context; if that context
                            // is null, the save is skipped.
                            if (baseServerResponse.getSuccess()) {
                                Context context = App.getInstance().getApplicationContext();
                                if (context != null) {
                                    SharedPrefsUtils.putString(context, "fenravo_prefs", "push_token" + suffix, token);
                                    SharedPrefsUtils.putLong(context, "fenravo_prefs", "push_update_time" + suffix, System.currentTimeMillis());
                                }
                            }
                        }
                    });
                }
            });
        }


    }
}
