/*
 * Holds the app's single account state for social sign-in and sharing. A lazily created singleton
 * keeps the current UserInfo, a SocialLoginManager that relays results to registered listeners,
 * and a Facebook CallbackManager used by SDK shares. Startup goes through init, which loads the
 * stored user and then either reconnects it or sends it to the server through registerUser. The
 * server's reply replaces the cached user, is saved, and triggers listener notifications and
 * analytics events. The hosting Activity must forward onActivityResult so that login, unbind and
 * SDK share flows can finish, and destroy cancels the pending registration, clears listeners and
 * drops the instance.
 */
package in.fenravo.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.sdk.core.collect.device.DeviceUtils;
import com.orhanobut.logger.Logger;
import rx.Subscription;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.repository.DataRepository;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.SharedPrefsUtils;

public class SocialManager {

    /**
     * Created on the first getInstance and reset to null by destroy, so a getInstance after
     * destroy yields a fresh object with no cached user.
     */
    private static SocialManager instance;
    /**
     * Cached current user, null until init or getUserInfo loads it; registerUser and
     * updateUserInfo replace it. Most getters fall back to null or 0 while it is null.
     */
    private UserInfo userInfo;
    private SocialLoginManager callbackWrapper; // 监听登陆回调
    /**
     * Created by the first share and kept afterwards; onActivityResult feeds it results so the
     * Facebook and Messenger SDK shares get their callbacks.
     */
    private CallbackManager callbackManager;
    /**
     * Holds only the latest registration request, because each registerUser overwrites it; destroy
     * can therefore cancel only that one.
     */
    private Subscription subscription;

    /**
     * Also exposed through isLoggingIn. reRegister clears it so that a new request goes out even
     * while an earlier one is still pending.
     */
    private boolean registering = false;

    private SocialManager() {
    }

    public static SocialManager getInstance() {
        synchronized (SocialManager.class) {
            if (instance == null) {
                instance = new SocialManager();
            }
        }

        return instance;
    }

    /**
     * Unsubscribing first stops a pending registration reply from writing into the discarded
     * instance; listeners are then cleared before the singleton is dropped.
     */
    public static void destroy() {
        if (instance == null) {
            return;
        }

        if (instance.subscription != null && !instance.subscription.isUnsubscribed()) {
            instance.subscription.unsubscribe();
        }

        if (instance.callbackWrapper != null) {
            instance.callbackWrapper.clearListeners();
            instance.callbackWrapper = null;
        }

        instance = null;
    }

    /**
     * Without a network it shows a toast and reports failure with a null error, if the wrapper
     * exists. When already logged in it returns with no callback. Otherwise account type 1 starts
     * the Facebook flow and 2 the Google flow, and other values do nothing.
     */
    public void login(Context context, int accountType) {
        if (!CommonUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            if (callbackWrapper != null) {
                callbackWrapper.notifyLoginFailed(null);
            }

            return;
        }

        // 如果已经登陆，直接返回
        if (isLoggedIn()) {
            return;
        }

        initCallbackWrapper(context);
        switch (accountType) {
            case 1:
                SocialUtil.loginFacebook(context, callbackWrapper);
                break;

            case 2:
                SocialUtil.loginGoogle(context, callbackWrapper);
                break;

            default:
                break;
        }
    }

    /**
     * When nothing is cached, initUserInfo may start a registration, so the returned user can be a
     * fresh default whose server account is still pending and which the reply will later replace.
     */
    public UserInfo getUserInfo(Context context) {
        if (userInfo == null) {
            Logger.e("getUserInfo, not register User!");
            initUserInfo(context);
        }

        return userInfo;
    }

    /**
     * Uses the application context so that the long-lived singleton and its wrapper do not keep an
     * Activity.
     */
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        initCallbackWrapper(appContext);
        initUserInfo(appContext);
    }

    public String getLinkId() {
        return userInfo != null ? userInfo.getLinkId() : null;
    }

    /**
     * Expects a cached user, so init or getUserInfo must have run first. Account type 0 returns
     * with no callback.
     */
    public void unbindAccount(Context context) {
        if (!CommonUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            if (callbackWrapper != null) {
                callbackWrapper.notifyLogoutFailed();
            }
            return;
        }

        int accountType = userInfo.getAccountType();
        if (accountType == 0) {
            return;
        }

        initCallbackWrapper(context);
        switch (accountType) {
            case 1:
                SocialUtil.revokeFacebookPermissions(context, callbackWrapper);
                break;

            case 2:
                SocialUtil.logOutGooglePlus(context, callbackWrapper);
                break;

            default:
                break;
        }
    }

    /**
     * Needs a cached user with a nonzero account id. Clearing the token and the flag makes
     * registerUser send a new request, and its reply supplies a new token.
     */
    public void reRegister(Context context) {
        if (userInfo == null || userInfo.getAccountId() == 0) {
            Logger.e("reRegisterUser, bad UserInfo");
            return;
        }

        Logger.e("reRegisterUser, UserInfo: " + userInfo);
        registering = false;
        userInfo.setUserToken("");
        registerUser(context, userInfo);
    }

    /**
     * Logged in means the user has both a third-party account id and a server account id, while a
     * guest has only the account id. These checks read the cache and never load from storage.
     */
    public boolean isLoggedIn() {
        UserInfo userInfo = getCachedUserInfo();
        if (userInfo == null) {
            return false;
        }

        return !TextUtils.isEmpty(userInfo.getThirdAccountId())
                && userInfo.getAccountId() != 0;
    }

    public boolean isThirdPartyLoggedIn() {
        UserInfo userInfo = getCachedUserInfo();
        return userInfo != null && !TextUtils.isEmpty(userInfo.getThirdAccountId());
    }

    public boolean isGuestLoggedIn() {
        UserInfo userInfo = getCachedUserInfo();
        return userInfo != null && userInfo.getAccountId() != 0
                && TextUtils.isEmpty(userInfo.getThirdAccountId());
    }

    public boolean isLoggingIn() {
        return registering;
    }

    /**
     * Runs once per install: "first_open" defaults to true and is set to false after the event is
     * logged. It also stores today's start time as the register day, which registerUser compares
     * later. For example, device id "abc" and account 42 give the user id "abc___42".
     */
    private void trackFirstOpen(Context context, UserInfo userInfo) {
        if (SharedPrefsUtils.getBoolean(context, "common_config", "first_open", true)) {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", DeviceUtils.getDeviceId(context));
            bundle.putString("userId", DeviceUtils.getDeviceId(context) + "___" + userInfo.getAccountId());
            bundle.putString("accountId", String.valueOf(userInfo.getAccountId()));
            bundle.putString("versionCode", "V3.2.9");
            bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000L));
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AppFirstOpen");
            FirebaseAnalytics.getInstance(context).logEvent("AppFirstOpen", bundle);

            SharedPrefsUtils.putBoolean(context, "common_config", "first_open", false);
            SharedPrefsUtils.putLong(context, "fenravo_prefs", "user_register_day", CommonUtils.getTodayStartMillis());
        }
    }

    /**
     * Synchronized so that two callers cannot each create a wrapper; the context from the first
     * call is the one kept.
     */
    private synchronized void initCallbackWrapper(Context context) {
        if (callbackWrapper == null) {
            callbackWrapper = new SocialLoginManager(context);
        }
    }

    public UserInfo getCachedUserInfo() {
        return userInfo;
    }

    public int getAccountId() {
        return userInfo == null ? 0 : userInfo.getAccountId();
    }

    /**
     * A non-null user becomes the cache, is saved and is sent to listeners. With null, the stored
     * copy is reloaded. If that copy has no account id, a default user is created, announced and
     * registered; otherwise the loaded user is announced.
     */
    public void updateUserInfo(Context context, UserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;
            SocialUtil.saveUserInfo(context, userInfo);
            if (callbackWrapper != null) {
                callbackWrapper.notifyUserInfo(userInfo);
            }
        } else {
            this.userInfo = SocialUtil.loadUserInfo(context, true);
            if (!isRegistered(context)) {
                // No registered user stored locally: create a default one and register it
                this.userInfo = SocialUtil.createDefaultUserInfo(context);
                if (callbackWrapper != null) {
                    callbackWrapper.notifyUserInfo(this.userInfo);
                }
                registerUser(context, this.userInfo);
            } else {
                if (callbackWrapper != null) {
                    callbackWrapper.notifyUserInfo(this.userInfo);
                }
            }
        }
    }

    /**
     * A registered user with a token and link id is reconnected. A registered user missing either
     * is sent to the server again. If the user is unregistered, it loads again with true, and when
     * that copy still lacks an account id or token, a default user is created and registered.
     */
    private void initUserInfo(Context context) {
        if (userInfo == null) {
            userInfo = SocialUtil.loadUserInfo(context, false);
        }

        if (isRegistered(context)) {
            if (TextUtils.isEmpty(getUserToken()) || TextUtils.isEmpty(getLinkId())) {
                Logger.e("initUserInfo not ut, register :" + userInfo);
                registerUser(context, userInfo);
            } else {
                SocialUtil.reconnectAccount(context, userInfo);
            }
        } else {
            userInfo = SocialUtil.loadUserInfo(context, true);
            if (!isRegistered(context) || TextUtils.isEmpty(getUserToken())) {
                userInfo = SocialUtil.createDefaultUserInfo(context);
                registerUser(context, userInfo);
            }
        }
    }

    /**
     * Sends the local user, converted to a BaseUser, together with the app's country. The reply is
     * observed on the main thread, so the cache and the flag change there.
     */
    public void registerUser(final Context context, final UserInfo localUser) {
        Logger.d("registerUser registering:" + registering + " localUser:" + localUser);
        // Only one registration request runs at a time: the flag is set before the request and
        // cleared when it succeeds or fails, so calls in between return without doing anything.
        if (localUser == null || registering) {
            return;
        }

        registering = true;
        DataRepository dataManager = App.getInstance().getSettings();
        BaseUser baseUser = UserInfo.transferToUser(localUser);
        baseUser.setCountry(App.getInstance().getUserCountry());
        subscription = dataManager.sendUserAccount(baseUser)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    Logger.d("uploadUserInfoToServer success , user:" + user);
                    // The server's user, with its token and link id, replaces the local copy, so
                    // later isLoggedIn checks see the server values.
                    userInfo = user;
                    SocialUtil.saveUserInfo(context, user);
                    registering = false;
                    trackFirstOpen(context, userInfo);
                    if (callbackWrapper != null) {
                        callbackWrapper.notifyLoginSuccess();
                    }
                    // These events fire only when the reply carries both ids, that is, a
                    // third-party login and not a guest registration. "new_user_login_success"
                    // fires on the first such login only if the saved register day equals today's
                    // start. The flag is cleared in either case.
                    if (SocialManager.getInstance().isLoggedIn()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("login_info", userInfo.getAccountId() + "__" + userInfo.getAccountType());
                        CommonUtils.logEventWithBundle("id_user_login", context, bundle);

                        if (SharedPrefsUtils.getBoolean(context, "fenravo_prefs", "user_first_login", true)) {
                            long registerTimeMs = SharedPrefsUtils.getLong(context, "fenravo_prefs", "user_register_day", 0L);
                            if (registerTimeMs == CommonUtils.getTodayStartMillis()) {
                                CommonUtils.logEvent("new_user_login_success", context);
                            }

                            SharedPrefsUtils.putBoolean(context, "fenravo_prefs", "user_first_login", false);
                        }
                    }
                    App.getInstance().trackInstallReferrer();
                }, throwable -> {
                    Logger.e("uploadUserInfoToServer failed " + throwable);
                    // Clearing the flag lets a later call retry. Listeners receive the error
                    // message and the user that was sent.
                    registering = false;
                    if (callbackWrapper != null) {
                        SocialError error = new SocialError();
                        error.setErrorMsg(throwable.getMessage());
                        callbackWrapper.notifyThirdPartyLoginFailed(error, localUser);
                    }
                });
    }

    public boolean hasNoUser() {
        if (getCachedUserInfo() == null) {
        }

        return false;
    }

    /**
     * Type 2 uses a chooser, 4 other apps, 5 WhatsApp, and 1 and 7 the Facebook and Messenger SDKs
     * with the shared callbackManager. Type 8 shares downloaded media and 6 handles completion.
     * Other types share nothing, but they are still reported and tracked.
     */
    public void share(Activity activity, int shareType, ShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        switch (shareType) {
            case 2:
                SocialUtil.shareViaChooser(activity, shareInfo);
                break;

            case 4:
                SocialUtil.shareViaOtherApps(activity, shareInfo);
                break;

            case 5:
                SocialUtil.shareToWhatsApp(activity, shareInfo);
                break;

            case 1:
                SocialUtil.shareFacebookSdk(activity, shareInfo, callbackManager);
                break;

            case 7:
                SocialUtil.shareMessengerSdk(activity, shareInfo, callbackManager);
                break;

            case 8:
                SocialUtil.shareDownloadedMedia(activity, shareInfo, shareType);
                break;

            case 6:
                SocialUtil.onShareCompleted(activity, shareInfo);
                break;
        }

        // Reported as soon as the share is dispatched, not after the target app confirms it.
        sendShareAction(shareInfo.getFenravoID());
        EventTracker.trackShare(shareInfo.getFenravoID());
    }

    public String getUserToken() {
        return userInfo != null ? userInfo.getUserToken() : null;
    }

    /**
     * Only the cached account id decides the result; the context is not used.
     */
    public boolean isRegistered(Context context) {
        UserInfo userInfo = getCachedUserInfo();
        if (userInfo == null) {
            return false;
        }

        return userInfo.getAccountId() != 0;
    }

    public void setUserAge(Context context, int age) {
        SharedPrefsUtils.putInt(context, "social_prefs", "user_age", age);
    }

    /**
     * Reports action code 3 for the given id under the current account. The response and any error
     * are ignored, and nothing is sent when no user is cached.
     */
    public void sendShareAction(int fenravoId) {
        if (userInfo == null) {
            return;
        }

        App.getInstance().getSettings().reportUserAction(userInfo.getAccountId(), fenravoId, 3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        // do nothing
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // do nothing
                    }
                });
    }

    public void unregisterCallback(SocialListener callback) {
        if (callbackWrapper != null) {
            callbackWrapper.unregisterListener(callback);
        } else {
            Logger.d("registerCallback error mCallBackWrapper is null");
        }
    }

    public int getAccountType() {
        return userInfo == null ? 0 : userInfo.getAccountType();
    }

    public void setInviteUrl(Context context, String inviteUrl) {
        if (userInfo == null || context == null) {
            return;
        }

        userInfo.setInviteUrl(inviteUrl);
        SocialUtil.saveUserInfo(context, userInfo);
    }

    /**
     * Only a registered user is updated, and only in memory. When countryCode is empty, the app's
     * country is stored and then posted, so the request matches the cache.
     */
    public void updateUserAddress(Context context, double lat,
                                  double lon, String countryCode, String province, String city) {
        Logger.d("updateUserAddress mUserInfo:" + userInfo + " city:" + city);

        if (isRegistered(context)) {
            userInfo.setLat(String.valueOf(lat));
            userInfo.setLon(String.valueOf(lon));
            userInfo.setCountry(TextUtils.isEmpty(countryCode) ? App.getInstance().getUserCountry() : countryCode);
            userInfo.setCity(city);
            userInfo.setProvince(province);

            String code = TextUtils.isEmpty(countryCode) ? userInfo.getCountry() : countryCode;
            App.getInstance().getSettings().postLocation(lat, lon, code, city, province, getAccountId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {
                            // do nothing
                        }

                        @Override
                        public void onError(Throwable e) {
                            common.util.log.Logger.error(e);
                        }

                        @Override
                        public void onNext(ServerResponse o) {
                            Logger.d("onNext" + o);
                        }
                    });

        }
    }

    /**
     * Returns 0 until setUserAge has stored a value.
     */
    public int getUserAge(Context context) {
        return SharedPrefsUtils.getInt(context, "social_prefs", "user_age", 0);
    }

    /**
     * SocialUtil handles the login and unbind results through the wrapper. The CallbackManager
     * exists only after a share and handles SDK share results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialUtil.onActivityResult(requestCode, resultCode, data, callbackWrapper);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Listeners can only be added once the wrapper exists, which happens through init, login or
     * unbindAccount; otherwise the listener is dropped with a log line.
     */
    public void setCallback(SocialListener listener) {
        if (callbackWrapper != null) {
            callbackWrapper.registerListener(listener);
        } else {
            Logger.d("registerCallback error mCallBackWrapper is null");
        }
    }
}
