/*
 * Takes the install referrer from a broadcast, encrypts it, and hands it to the app's message
 * handler as message 102. sendInstallReferrer posts a referrer to the server together with the
 * user token and device id. A success sets the "fenravo_id2" flag in "fenravo_prefs", which stops
 * any further sends, and only then is fetchInviterInfo called. fetchInviterInfo caches the inviter
 * as JSON. Server callbacks in both methods are observed on the Android main thread.
 */
package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CipherUtils.Base64Codec;
import in.fenravo.utils.CipherUtils.KeyReader;
import in.fenravo.utils.CipherUtils.RsaCipher;

public class FenravoInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or empty "referrer" extra means no message is sent at all.
        String referrer = intent.getStringExtra("referrer");
        Logger.e("install referrer: onReceive" + referrer);

        if (!TextUtils.isEmpty(referrer)) {
            try {
                RsaCipher rsaCipher = RsaCipher.getInstance();
                // The referrer is encrypted with the RSA key in the "fenravo.rsa" asset, then
                // Base64-encoded with CR and LF removed so it stays on one line. If any step
                // throws, the message carries the referrer as received.
                rsaCipher.init(KeyReader.readKey(context.getResources()
                        .getAssets().open("fenravo.rsa")), null, true);
                referrer = Base64Codec.encode(rsaCipher.encrypt(referrer.getBytes())).replace("\r", "").replace("\n", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            referrer.replace("\r", "");
            referrer.replace("\n", "");

            // Message.obtain reuses a pooled Message. The handler receives code 102, with obj
            // holding the encrypted text, or the raw referrer if encryption threw.
            Message message = Message.obtain();
            message.obj = referrer;
            message.what = 102;
            // sendMessage queues the message, so the handler deals with it after onReceive has
            // returned.
            App.getMessageHandler().sendMessage(message);
        }
    }

    /**
     * Reports only when the referrer is non-empty, a user token exists and the "fenravo_id2" flag is
     * still false. The flag is set only after a successful response, so a failed call leaves it
     * false for a later attempt.
     */
    public static void sendInstallReferrer(final Context context, String referrer) {
        SocialManager.getInstance().getAccountId();
        // The default of false means a fresh install counts as not yet sent.
        boolean sentInstallReferrer = SharedPrefsUtils.getBoolean3(context, "fenravo_prefs", "fenravo_id2", false);
        if (!TextUtils.isEmpty(referrer) && !TextUtils.isEmpty(SocialManager.getInstance().getUserToken()) && !sentInstallReferrer) {
            Logger.e("sendInstall referrer");
            // The server gets the token, the referrer and the device id from
            // DeviceUtils.getDeviceId.
            App.getInstance().getSettings().postInvite(
                    SocialManager.getInstance().getUserToken(), referrer, app.sdk.core.collect.device.DeviceUtils.getDeviceId(context))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("sendInstall onError:" + e);
                            // The failure event is logged only when a context was passed in, and
                            // the flag stays false.
                            if (context != null) {
                                CommonUtils.logEvent("delay_send_install_fail", context);
                            }
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            Logger.d("sendInstall onNext:" + serverResponse);
                            // A response whose success flag is false is ignored, so the flag stays
                            // false and no inviter is fetched.
                            if (serverResponse.getSuccess()) {
                                // From here on the application context is used instead of the
                                // caller's context, both to store the flag and to fetch the
                                // inviter.
                                Context applicationContext = App.getInstance().getApplicationContext();
                                if (applicationContext != null) {
                                    SharedPrefsUtils.putBoolean3(applicationContext, "fenravo_prefs", "fenravo_id2", true);
                                    // The flag is written before the fetch starts, so even if the
                                    // fetch fails, this invite is not sent again.
                                    FenravoInstallReferrerReceiver.fetchInviterInfo(applicationContext);
                                    CommonUtils.logEvent("delay_send_install_success", applicationContext);
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Stores the current user's inviter as JSON under "fenravo_inviter_info" in "fenravo_prefs".
     */
    private static void fetchInviterInfo(final Context context) {
        // getUserInfo must not return null, since its token and device id are read right away.
        final UserInfo userInfo = SocialManager.getInstance().getUserInfo(context);
        Logger.d("userInfo " + userInfo.getUserToken() + " " + userInfo.getDeviceId());
        App.getInstance().getSettings().fetchInviteProvider(userInfo.getUserToken(), userInfo.getDeviceId()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseUser>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError :" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(BaseUser user) {
                        Logger.d("onNext :" + user);
                        // A null user or an account id of zero or less stores nothing, so any
                        // earlier value stays in place.
                        if (user != null && user.getAccountId() > 0) {
                            // Gson writes BaseUser's fields as one JSON string, so reading it back
                            // needs a compatible BaseUser class.
                            SharedPrefsUtils.putString3(context, "fenravo_prefs", "fenravo_inviter_info", new Gson().toJson(user));
                        }
                    }
                });
    }
}
