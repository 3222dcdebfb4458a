package in.fenravo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.firebase.FirebaseApp;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.ad.AdCacheManager;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Config;
import in.fenravo.repository.DataRepository;
import in.fenravo.router.ConsistentHashRouter;
import in.fenravo.router.UrlRouter;
import in.fenravo.router.WeightedRandomRouter;
import in.fenravo.social.SocialManager;
import in.fenravo.social.firebase.MyFirebaseMessagingService;
import in.fenravo.utils.ActivityTracker;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.FenravoInstallReferrerReceiver;
import in.fenravo.utils.NetworkStateReceiver;
import in.fenravo.utils.ReferrerTracker;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;

import java.util.Locale;

/**
 * The application. It starts the app-wide services and holds the state the screens share: user
 * type and state, the country, the network type, the common config with its media router, the
 * active-item count and the one-shot autoplay flag.
 */
public class App extends Application {
    /**
     * The network type while no network is connected, as CommonUtils.getNetworkType reports it.
     */
    public static final int NETWORK_NONE = -100;

    private static App instance;

    // Glide keeps its request under this tag key, so views it loads into can still carry their own tag.
    static {
        com.bumptech.glide.request.target.ViewTarget.setTagId(in.fenravo.gp.R.id.glide_tag);
    }

    private static Handler messageHandler;

    private int userType;
    private int userState;
    private String userCountry;
    private int networkType = NETWORK_NONE;
    private Config config;
    private UrlRouter mediaRouter;
    private int activeCount;
    private boolean autoplayAllowed = true;
    private String updateApkPath;
    private String referrer;
    private Snackbar snackbar;
    private Toast toast;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        FirebaseApp.initializeApp(this);
        SkinManager.getInstance().init(this);
        CommonUtils.initDeviceInfo(this);
        StoragePaths.init(this);
        StoragePaths.createCacheDirs();
        DataRepository.initInstance(this);

        // Both are written to prefs by the screens that change them.
        userType = SharedPrefsUtils.getInt(this, "fenravo_prefs", "fenravo_user_type", -1);
        userState = SharedPrefsUtils.getInt(this, "fenravo_prefs", "user_state", 0);
        userCountry = detectCountry();
        networkType = CommonUtils.getNetworkType(this);
        setConfigInternal(FenravoHelper.loadCommonConfig(this));

        registerActivityLifecycleCallbacks(new ActivityTracker(this));
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ReferrerTracker.connect(this);
        // The ad, feed-ad and cos configs (AdCacheManager keeps them for the whole process).
        AdCacheManager.initDataConfig(this);
    }

    /**
     * The SIM country, else the network's, else the locale's, in lower case ("in" for India).
     */
    private String detectCountry() {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toLowerCase(Locale.US);
    }

    /**
     * The server API with its local caches.
     */
    public DataRepository getSettings() {
        return DataRepository.getInstance(this);
    }

    public DataRepository getDataManager() {
        return DataRepository.getInstance(this);
    }

    public AdCacheManager getAdManager() {
        return AdCacheManager.getInstance(this);
    }

    /**
     * The common config last fetched from the server, or the stored one from an earlier run; null
     * before the first fetch.
     */
    public Config getConfig() {
        return config;
    }

    /**
     * Keeps and stores the config, and rebuilds the media router from its domain list.
     */
    public void setConfig(Config config) {
        setConfigInternal(config);
        FenravoHelper.saveCommonConfig(this, config);
    }

    private void setConfigInternal(Config config) {
        this.config = config;
        mediaRouter = buildRouter(config);
    }

    /**
     * Domain strategy 1 routes by consistent hashing, any other by weighted random choice. No
     * config or no domain list gives no router.
     */
    private static UrlRouter buildRouter(Config config) {
        if (config == null || config.getDomainList() == null) {
            return null;
        }
        Integer strategy = config.getDomainStrategy();
        if (strategy != null && strategy == 1) {
            return new ConsistentHashRouter(config.getDomainList());
        }
        return new WeightedRandomRouter(config.getDomainList());
    }

    /**
     * The router for media URLs, or null when there is none.
     */
    public UrlRouter getMediaRouter() {
        return mediaRouter;
    }

    /**
     * The country of the device ("in" for India), found once at start.
     */
    public String getUserCountry() {
        return userCountry;
    }

    /**
     * The signed-in user's country when one is set, else the device's; lower case.
     */
    public String getCountryCode() {
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getCountry())) {
            return userInfo.getCountry().toLowerCase(Locale.US);
        }
        return getUserCountry();
    }

    /**
     * 1 for India, where the language choice applies, 0 elsewhere.
     */
    public int getCountryRegion() {
        return TextUtils.equals(getUserCountry(), "in") ? 1 : 0;
    }

    /**
     * -1 until the server has told the user's reward type.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * 0 until first set, then 1 (active) or 2 (churned).
     */
    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * Path of a downloaded app update, shared along with result images; null when there is none.
     */
    public String getUpdateApkPath() {
        return updateApkPath;
    }

    public void setUpdateApkPath(String updateApkPath) {
        this.updateApkPath = updateApkPath;
    }

    /**
     * Reports the install referrer received in this run, if any, now that a user may be signed in.
     */
    public void trackInstallReferrer() {
        if (!TextUtils.isEmpty(referrer)) {
            FenravoInstallReferrerReceiver.sendInstallReferrer(this, referrer);
        }
    }

    /**
     * Items shown since the last reward; screens take off what they reward.
     */
    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void incrementActiveCount() {
        activeCount++;
    }

    /**
     * Handles, on the main thread: 102, the install referrer (obj), which is kept and reported;
     * 100, the MiPush register id (obj), uploaded as push token type 2; 101, MiPush pass-through
     * content (obj), which is logged.
     */
    public static synchronized Handler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    App app = getInstance();
                    switch (msg.what) {
                        case 102:
                            app.referrer = (String) msg.obj;
                            app.trackInstallReferrer();
                            break;
                        case 100:
                            MyFirebaseMessagingService.sendPushRegistrationToServer(app, false, (String) msg.obj, 2);
                            break;
                        case 101:
                            Logger.d("MiPush pass-through: " + msg.obj);
                            break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                }
            };
        }
        return messageHandler;
    }

    /**
     * type is a ConnectivityManager network type, or -100 when none is connected.
     */
    public void updateNetworkType(int type) {
        networkType = type;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isWifiNetwork() {
        return networkType == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Shows a short message: a snackbar on an activity, a toast elsewhere. It replaces the one
     * shown before.
     */
    public void showMessage(Context context, int resId) {
        dismissSnackbar();
        View content = context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
        if (content != null) {
            snackbar = Snackbar.make(content, resId, Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Hides the message showMessage put up, if it is still shown.
     */
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * The image model for a BPG file of the given kind (image_bpg, gif_bpg or video_bpg). All kinds
     * load with the same headers; the decoder tells them apart.
     */
    public GlideUrl buildVideoSource(String url, String type) {
        return buildSourceWithHeaders(url);
    }

    /**
     * The image model for url, sending the config's referer when it has one.
     */
    public GlideUrl buildSourceWithHeaders(String url) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (config != null && !TextUtils.isEmpty(config.getReferer())) {
            headers.addHeader("Referer", config.getReferer());
        }
        return new GlideUrl(url, headers.build());
    }

    /**
     * The address a player should open for url. No local caching proxy is part of this app, so it
     * is url itself.
     */
    public static String getProxyUrl(Context context, String url) {
        return url;
    }

    /**
     * One-shot: true from start until the first tab selection clears it.
     */
    public boolean isAutoplayAllowed() {
        return autoplayAllowed;
    }

    public void setAutoplayAllowed(boolean autoplayAllowed) {
        this.autoplayAllowed = autoplayAllowed;
    }

    /**
     * Whether feed videos start by themselves, from the autoplay setting in the stored config:
     * mode 1 on Wi-Fi, mode 2 on any connection, mode 0 (or no config) never.
     */
    public boolean shouldAutoplayNewUser() {
        Config stored = FenravoHelper.loadCommonConfig(this);
        int mode = stored == null ? AppConstants.autoPlayNever : stored.getAutoPlayVideo();
        if (mode == AppConstants.autoPlayAnyNetwork) {
            return networkType != NETWORK_NONE;
        }
        if (mode == AppConstants.autoPlayWifi) {
            return isWifiNetwork();
        }
        return false;
    }

    /**
     * Tapping the home tab again reloads the feed.
     */
    public boolean isHomeRefreshEnabled() {
        return true;
    }

    /**
     * The daily age and reward-type request is made.
     */
    public boolean isAgeGateEnabled() {
        return true;
    }

    /**
     * Comments, rewards and ads are loaded only while a network is connected.
     */
    public boolean isAdsAvailable() {
        return networkType != NETWORK_NONE;
    }
}
