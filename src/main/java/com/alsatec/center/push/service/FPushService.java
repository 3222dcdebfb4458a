/*
 * Runs a long-lived push service that periodically asks a MessagePresenter for push, notification
 * and system messages, turns the results into notifications and launcher badge counts, and reports
 * user actions per message id. A main-thread Handler is the hub: the time-tick, network and power
 * receivers and onStartCommand post message codes to it, and handleMessage dispatches them to
 * updateMessages, sendPendingMessages, requestMessages and the follow check. The last-update,
 * enter-app and follow-check times live in the fp_config preferences. Action reports made while
 * offline are kept in pendingMessages, saved there as JSON and flushed when a connectivity
 * broadcast finds the network up. The static showPushMessage and showNotification work without a
 * service instance and report each display back through this service or a scheduled job.
 */
package com.alsatec.center.push.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import common.util.log.Logger;

import lib.badge.core.BadgeNumberHelper;
import app.magic.MagicIconHelper;
import app.magic.SharedPrefsUtil;
import app.model.ConfigItem;
import app.model.UserMessage;
import app.model.UserProfile;
import app.push.PushLauncher;
import app.push.PushManager;
import app.sdk.core.collect.device.DeviceUtils;

import com.alsatec.statistic.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Subscriber;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FPushService extends Service implements MessageView {
    private static final String TAG = "FP.Service";

    /**
     * Handler message codes. SHOW_MESSAGE_UPDATES runs updateMessages under the normal interval,
     * SHOW_MESSAGE_FORCE_UPDATES under only the 15-minute floor, and SHOW_MESSAGE_PENDING flushes
     * cached action reports.
     */
    private final static int SHOW_MESSAGE_UPDATES = 1000;
    private final static int SHOW_MESSAGE_ENTER_APP = 1004;
    private final static int SHOW_MESSAGE_FOLLOW_UPDATES = 1005;
    private final static int SHOW_MESSAGE_FORCE_UPDATES = 1006;

    /**
     * Posted by onStartCommand when it gets no action; its case makes sure the presenter is
     * initialized before a normal update.
     */
    private final static int SHOW_MESSAGE_REQUEST = 1003;
    private final static int CREATE_JOB_SCHEDULER = 1001;

    private final static int SHOW_MESSAGE_PENDING = 1002;

    /**
     * Actions handled in onStartCommand. ACTION_NOTIFICATION_SHOW is also the action of the intent
     * showNotification builds, so before Android O each displayed notification comes back here as
     * a report with code 101.
     */
    private static final String ACTION_ENTER_APP = "android.intent.action.FP_ACTION_ENTER_APP";
    private static final String ACTION_CREATE_NOTIFICATION = "android.intent.action.FP_ACTION_NOTIFICATION";
    private static final String ACTION_NOTIFICATION_SHOW = "android.intent.action.FP_ACTION_NOTIFICATION_SHOW";
    private static final String ACTION_SEND_CRASH = "android.intent.action.FP_ACTION_SEND_CRASH";

    /**
     * Preference file and keys for this service's timestamps and pending reports;
     * KEY_PENDING_MESSAGES holds the pending map as JSON. The social and common files are read
     * through the multi-process getters, and both common switches count as on when unset.
     */
    private static final String FP_CONFIG = "fp_config";
    private static final String KEY_UPDATE_TIME = "update_time";
    private static final String KEY_ENTER_APP_TIME = "enter_app_time";
    private static final String KEY_FOLLOW_CHECK_TIME = "check_follow_time";
    private static final String KEY_PENDING_MESSAGES = "show";
    private static final String SOCIAL_PREFS = "social_prefs";
    private static final String SOCIAL_KEY_USER_ID = "user_id";
    private static final String COMMON_CONFIG = "common_config";
    private static final String KEY_CONFIG_PUSH_MESSAGE = "push_posts";
    private static final String KEY_CONFIG_NOTIFICATION = "notification";

    /**
     * Used as the foreground notification id by this service and by FPushDaemonService during the
     * bind handshake.
     */
    private final int processId = Process.myPid();
    /**
     * Message id to action code for reports that could not be sent while offline. Loaded in
     * initialize, saved after every change and again in onDestroy; holds at most one action per
     * id.
     */
    private HashMap<Long, Integer> pendingMessages;
    private DaemonServiceConnection daemonConnection;
    /**
     * Result of the latest isNetworkAvailable call. TimeTickReceiver and the connectivity branch
     * of NetworkStateReceiver read this cached value instead of asking ConnectivityManager again.
     */
    private boolean networkConnected;

    private BroadcastReceiver timeTickReceiver;
    private NetworkStateReceiver networkStateReceiver;
    private PowerConnectionReceiver powerReceiver;

    /**
     * Time of the last message update. After initialize or onConfigLoaded shift it, it can lie in
     * the future, and the checks compare the absolute difference.
     */
    private long lastUpdateTime;
    private long lastEnterAppTime;
    /**
     * Both in milliseconds: 6 h is 21,600,000 and 5 h is 18,000,000. onConfigLoaded can replace
     * them with the first_delay and update_interval values, and those replacements live only in
     * memory.
     */
    private long firstUpdateDelay = 6 * 60 * 60 * 1000;
    private long intervalUpdateTime = 5 * 60 * 60 * 1000;    // default interval = 5 hours

    private long lastFollowUpdateTime;
    /**
     * Static, so shared across instances; 0 means not yet known. Each method that calls the
     * presenter rereads user_id from preferences while it is still 0, so an id stored after
     * onCreate is picked up on the next call.
     */
    private static int userId;
    private MessagePresenter presenter;
    /**
     * Static count of notifications shown by showNotification since initialize last reset it; this
     * is the number written to the launcher badge.
     */
    static int notificationCount = 0;

    /**
     * Stores the current time both in the field and in fp_config, so it survives a restart and
     * initialize reads it back.
     */
    private void updateEnterAppTime() {
        lastEnterAppTime = System.currentTimeMillis();
        SharedPrefsUtil.putLong(this, FP_CONFIG, KEY_ENTER_APP_TIME,
                lastEnterAppTime);

        Logger.debug("updateEnterAppTime lastEnterAppTime:" + lastEnterAppTime);
    }

    public FPushService() {
    }

    /**
     * On power connect or disconnect, if the network is up, replaces any queued normal or forced
     * update with one forced update a second later. updateMessages(true) still skips it when the
     * last update was under 15 minutes ago.
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery extras are only logged; a missing extra shows as -1.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            Logger.log("PowerConnectionReceiver", "status:" + status + ", chargePlug:" + chargePlug);

            // The local shadows the field, but isNetworkAvailable refreshes the field too.
            boolean networkConnected = isNetworkAvailable();
            if (networkConnected) {
                handler.removeMessages(SHOW_MESSAGE_UPDATES);
                handler.removeMessages(SHOW_MESSAGE_FORCE_UPDATES);
                handler.sendEmptyMessageDelayed(SHOW_MESSAGE_FORCE_UPDATES, 1000);
            }
        }
    }

    /**
     * Handles both registered network broadcasts. A Wi-Fi state change that reports a connection
     * triggers a forced update a second later. Any other action flushes pending reports after half
     * a second, but only when the network is up and the cache holds something.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("NetworkStateReceiver", "Connection state change, " + intent.getAction());
            // Called for its side effect: it refreshes networkConnected, which the else branch
            // reads.
            isNetworkAvailable();

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInfo = intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO);

                if (netInfo.isConnected()) {
                    handler.removeMessages(SHOW_MESSAGE_UPDATES);
                    handler.removeMessages(SHOW_MESSAGE_FORCE_UPDATES);
                    handler.sendEmptyMessageDelayed(SHOW_MESSAGE_FORCE_UPDATES, 1000);

                }
            } else {
                if (networkConnected && pendingMessages.size() > 0) {
                    // Removing first collapses a burst of connectivity broadcasts into a single
                    // flush.
                    handler.removeMessages(SHOW_MESSAGE_PENDING);
                    handler.sendEmptyMessageDelayed(SHOW_MESSAGE_PENDING, 500);
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the service, the main thread; every case therefore runs there, one at a time.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.debug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case SHOW_MESSAGE_FORCE_UPDATES:
                    updateMessages(true);
                    break;
                case SHOW_MESSAGE_UPDATES:
                    updateMessages(false);
                    break;
                case SHOW_MESSAGE_PENDING:
                    sendPendingMessages();
                    break;
                case SHOW_MESSAGE_REQUEST:
                    requestMessages();
                    break;
                // Switches the icon, shows the not-entered reminder and then stamps the enter-app
                // time.
                case SHOW_MESSAGE_ENTER_APP:
                    MagicIconHelper.enableYellowIcon(getApplicationContext());
                    showNotEnterNotification();
                    updateEnterAppTime();
                    break;
                // Falls through into default, which only breaks.
                case SHOW_MESSAGE_FOLLOW_UPDATES:
                    checkFollowUpdate();
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "onCreate() executed");

        // Must run before the userId read and presenter creation. It loads the pending cache
        // and registers the receivers that onDestroy unregisters.
        initialize();

        // Placed before presenter is assigned. Anything that reads presenter must not
        // run inside this call.
        startForegroundService();

        // user_id from the social preferences; 0 when none is stored.
        userId = SharedPrefsUtil.getIntMultiProcess(this, SOCIAL_PREFS,
                SOCIAL_KEY_USER_ID, 0);

        // The returned instance is not kept.
        PushManager.getInstance(this);

        // From here on presenter is non-null. The handler cases and sendCrashAction use it without
        // a check; reportMessageAction checks it.
        presenter = new MessagePresenterImpl(this, this,
                MessageModel.getInstance(this));

        //start scheduler
        startScheduler();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy() executed");

        // Non-null only while the daemon bind is still pending, because onServiceConnected unbinds
        // and clears it; this keeps the connection from being unbound twice.
        if (daemonConnection != null) {
            unbindService(daemonConnection);
            daemonConnection = null;
        }

        // Writes the pending reports so the next onCreate reloads them through initialize.
        savePendingMessages(pendingMessages);

        presenter.reset();

        // These are the three receivers initialize registers; each must be unregistered here, or
        // its registration outlives the service.
        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(networkStateReceiver);
        unregisterReceiver(powerReceiver);

        // Clears queued handler work so delayed updates or flushes do not run after the service is
        // gone.
        handler.removeMessages(SHOW_MESSAGE_UPDATES);
        handler.removeMessages(SHOW_MESSAGE_FORCE_UPDATES);
        handler.removeMessages(CREATE_JOB_SCHEDULER);
        handler.removeMessages(SHOW_MESSAGE_PENDING);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.log(TAG, "onStartCommand() intent:" + intent);

        // Intents without an action go to the else branch. The report actions need a msg_id above
        // 0, and the 0 default for a missing extra makes such an intent match nothing, so it only
        // refreshes the badge.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_ENTER_APP)) {
                // Entering the app stamps the time and lets MagicIconHelper check the launcher
                // icon.
                updateEnterAppTime();

                MagicIconHelper.checkDefaultIcon(this);
            } else if (intent.getAction().equals(ACTION_SEND_CRASH)) {
                sendCrashAction(intent.getStringExtra("error"));
            } else if (intent.getAction().equals(ACTION_CREATE_NOTIFICATION)
                    && intent.getLongExtra("msg_id", 0) > 0) {
                long mid = intent.getLongExtra("msg_id", 0);

                // The id is logged as an analytics event and then reported with code 100; while
                // offline the report goes to pendingMessages instead.
                logFirebaseEvent(String.valueOf(mid),"PushNotification");

                reportMessageAction(mid, 100);
            } else if (intent.getAction().equals(ACTION_NOTIFICATION_SHOW)
                    && intent.getLongExtra("msg_id", 0) > 0) {
                long mid = intent.getLongExtra("msg_id", 0);

                // Same flow for a notification being shown, with event showNotification and code
                // 101.
                logFirebaseEvent(String.valueOf(mid),"showNotification");

                reportMessageAction(mid, 101);
            }
        } else {
            // A start with no intent or no action, including a sticky restart, schedules a request
            // 3 s later; removing first collapses repeated starts into one request.
            handler.removeMessages(SHOW_MESSAGE_REQUEST);
            handler.sendEmptyMessageDelayed(SHOW_MESSAGE_REQUEST, 3000);
        }

        Logger.info("onStartCommand, notificationCount:" + notificationCount);

        // The badge is refreshed on every start command, whatever the action.
        BadgeNumberHelper.getInstance(this).setBadgeNumber(notificationCount);

        // Returns the default Service result, which is sticky for current targets, so a restart
        // after the process dies arrives with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * An empty Notification, passed to startForeground before API 18 and during the daemon
     * handshake.
     */
    private Notification createNotification() {
        return new Notification();
    }

    private void initialize() {

        // Never null: loadPendingMessages falls back to an empty map.
        pendingMessages = loadPendingMessages();

        lastUpdateTime = SharedPrefsUtil.getLong(this, FP_CONFIG, KEY_UPDATE_TIME, 0);
        // First run: sets the last update so the interval check first passes firstUpdateDelay from
        // now. With the 5 h interval and 6 h delay, lastUpdateTime = now + 1 h, and the difference
        // from it reaches 5 h at now + 6 h.
        if (0 == lastUpdateTime) {
            lastUpdateTime = System.currentTimeMillis() - intervalUpdateTime + firstUpdateDelay;
            SharedPrefsUtil.putLong(this, FP_CONFIG, KEY_UPDATE_TIME, lastUpdateTime);
        }
        lastEnterAppTime = SharedPrefsUtil.getLong(this, FP_CONFIG, KEY_ENTER_APP_TIME, 0);
        if (0 == lastEnterAppTime) {
            lastEnterAppTime = System.currentTimeMillis();
            SharedPrefsUtil.putLong(this, FP_CONFIG, KEY_ENTER_APP_TIME, lastEnterAppTime);
        }

        // Missing enter-app and follow-check times default to now rather than 0, so the follow
        // check first fires 12 hours after the first run instead of on the first tick.
        lastFollowUpdateTime = SharedPrefsUtil.getLong(this, FP_CONFIG, KEY_FOLLOW_CHECK_TIME, 0);
        if (0 == lastFollowUpdateTime) {
            lastFollowUpdateTime = System.currentTimeMillis();
            SharedPrefsUtil.putLong(this, FP_CONFIG, KEY_FOLLOW_CHECK_TIME, lastFollowUpdateTime);
        }

        // ACTION_TIME_TICK fires once a minute and only reaches receivers registered in code, so
        // this registration drives the minute-by-minute checks.
        timeTickReceiver = new TimeTickReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        registerReceiver(timeTickReceiver, intentFilter);

        IntentFilter intentNetFilter = new IntentFilter();
        // Both network broadcasts go to one receiver, which tells them apart by action.
        intentNetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentNetFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, intentNetFilter);

        IntentFilter iFilter = new IntentFilter();
        // Power connect and disconnect both lead to a forced update attempt.
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        powerReceiver = new PowerConnectionReceiver();
        registerReceiver(powerReceiver, iFilter);

        // The badge count restarts from 0 each time the service is created.
        notificationCount = 0;
    }

    private void requestMessages() {
        // Makes sure presenter is initialized before the non-forced update. The interval
        // check can still skip that update.
        presenter.ensureInitialized(this);

        updateMessages(false);
    }

    /**
     * Three API bands. Before 18 the service goes foreground at once with an empty notification.
     * From 18 through 25 it binds FPushDaemonService, and DaemonServiceConnection makes the
     * startForeground calls once connected. From Android O on, nothing happens here.
     */
    private void startForegroundService() {
        Logger.log(TAG, "setForeground");

        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(processId, createNotification());
        } else if (sdk < Build.VERSION_CODES.O) {
            // bind the daemon service, which is used to remove the foreground notification
            if (null == daemonConnection) {
                daemonConnection = new DaemonServiceConnection();
            }

            Intent intent = new Intent(this, FPushDaemonService.class);
            bindService(intent, daemonConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only on Android O and later: schedules periodic job 1, which runs MessageUpdateJobService
     * every hour with a five-minute flex. The job persists across reboots and does not wait for
     * idle or charging. Scheduling again under the same id replaces the existing job, so repeated
     * onCreate calls leave a single job.
     */
    @SuppressLint("MissingPermission")
    private void startScheduler() {
        Logger.debug(" startScheduler ");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            return;
        }

        final int JOB_ID = 1;
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(this,
                MessageUpdateJobService.class));

        final long HOUR = 1000 * 60 * 60;
        final long fiveMinutes = 1000 * 60 * 5;
        builder.setPeriodic(HOUR, fiveMinutes)
                .setPersisted(true)
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false);

        // Schedule the job with JobScheduler.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a JobScheduler nothing is scheduled.
        if (jobScheduler == null) {
            return;
        }

        // The result is only logged: 1 for success, 0 for failure.
        int result = jobScheduler.schedule(builder.build());
        Logger.debug(" FPushService Scheduler:" + result);
    }


    /**
     * Reads the JSON map saved by savePendingMessages. An empty string parses to null and
     * malformed JSON is caught; both cases end in an empty map, so callers never get null.
     */
    public HashMap<Long, Integer> loadPendingMessages() {
        HashMap<Long, Integer> messages = null;
        try {
            String json = SharedPrefsUtil.getString(this, FP_CONFIG, KEY_PENDING_MESSAGES, "");
            // The anonymous TypeToken subclass carries the generic type, so Gson builds a HashMap
            // with Long keys and Integer values instead of its default map types.
            Type type = new TypeToken<HashMap<Long, Integer>>() {
            }.getType();
            messages = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (null == messages) {
            messages = new HashMap<Long, Integer>();
        }

        return messages;
    }

    @Override
    public void onFenravoMessagesLoaded(List<UserMessage> messages) {
        // Hands the loaded list straight to NotificationHelper.
        NotificationHelper.showNotifications(this, messages);
    }

    /**
     * Posts the not-entered reminder with code 901. The string is an Intent URI with an action and
     * an int extra tab_id of 5.
     */
    void showNotEnterNotification() {
        Intent intent = PushMessage2.parseIntent("#Intent;action=android.intent.action.FENRAVO;i.tab_id=5;end");
        NotificationHelper.sendIntentNotification(this, getString(R.string.not_enter_msg), 901, intent);
    }

    /**
     * Counts a connecting network as available. Besides returning the result it stores it in
     * networkConnected, which other code reads later.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            networkConnected = true;
            return true;
        }

        networkConnected = false;
        return false;
    }

    /**
     * Sends every cached report, then clears the map and saves it empty. It returns early when
     * offline or with nothing cached, leaving the cache for the next connectivity broadcast.
     */
    void sendPendingMessages() {
        if (!isNetworkAvailable()) {
            return;
        }

        if (pendingMessages.size() == 0) {
            return;
        }

        for (Map.Entry<Long, Integer> entry : pendingMessages.entrySet()) {
            Long mid = entry.getKey();
            int action = entry.getValue();
            // The network was just found up, so reportMessageAction normally passes these to the
            // presenter instead of caching them again.
            reportMessageAction(mid, action);
        }

        pendingMessages.clear();
        savePendingMessages(pendingMessages);
    }

    /**
     * Shows the messages one per second on the main thread. delay starts at 0 and is
     * post-incremented, so the first shows at once, the second after 1 s and the third after 2 s.
     */
    @Override
    public void onPushMessagesLoaded(List<PushMessage2> messages) {
        int delay = 0;
        for (final PushMessage2 message : messages) {
            Logger.log(TAG, message.getIntent().toUri(0).toString());

            Observable.just("")
                    .delay(delay++, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            showNotification(FPushService.this, message);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.info(e);
                        }
                    });
        }
    }

    /**
     * Overwrites the stored JSON with the whole map; a null map is ignored, and serialization
     * errors are only printed.
     */
    private void savePendingMessages(HashMap<Long, Integer> messages) {
        if (null == messages) {
            return;
        }

        try {
            Gson gson = new Gson();
            SharedPrefsUtil.putString(this, FP_CONFIG,
                    KEY_PENDING_MESSAGES, gson.toJson(messages));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * A normal update needs the difference from lastUpdateTime to be at least intervalUpdateTime
     * (5 h by default); a forced one needs only 15 minutes (900,000 ms). Example: after an update
     * 20 minutes ago, a forced request passes and a normal one returns. Next it checks the
     * network, subscribes push and notification messages as their switches allow, always
     * subscribes system messages, stamps lastUpdateTime and refreshes the badge.
     */
    private void updateMessages(boolean force) {
        if (!force) {
           if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < intervalUpdateTime) {
               return;
           }
        } else if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 15 * 60 * 1000) {
            Logger.debug(TAG, "...wait..");
            return;
        }

        Logger.debug(TAG, "updateMessages, " + force);

        // Returning here leaves lastUpdateTime unchanged, so the next tick or broadcast tries
        // again.
        if (!isNetworkAvailable()) {
            Logger.debug(TAG, "not network, can't updateMessages!");
            return;
        }

        boolean hasSubscribedPush = false;

        // Both switches default to true, so a missing setting counts as enabled.
        if (SharedPrefsUtil.getBooleanMultiProcess(this, COMMON_CONFIG, KEY_CONFIG_PUSH_MESSAGE, true)) {
            if (userId == 0) {
                userId = SharedPrefsUtil.getIntMultiProcess(this, SOCIAL_PREFS,
                        SOCIAL_KEY_USER_ID, 0);
            }

            hasSubscribedPush = true;
            presenter.subscribePushMessages(userId);
        } else {
            Logger.debug(TAG, "not open push in apps");
        }

        if (SharedPrefsUtil.getBooleanMultiProcess(this, COMMON_CONFIG, KEY_CONFIG_NOTIFICATION, true)) {
            if (userId == 0) {
                userId = SharedPrefsUtil.getIntMultiProcess(this, SOCIAL_PREFS,
                        SOCIAL_KEY_USER_ID, 0);
            }

            hasSubscribedPush = true;
            presenter.subscribeFenravoMessages(userId);
        } else {
            Logger.debug(TAG, "not open message in apps");
        }

        Logger.verbose("subscribeUserSystemMessageList, notificationCount:" + notificationCount);

        // System messages are subscribed whatever the switches say.
        if (userId == 0) {
            userId = SharedPrefsUtil.getIntMultiProcess(this, SOCIAL_PREFS,
                    SOCIAL_KEY_USER_ID, 0);
        }

        presenter.subscribeSystemMessages(userId);

        // The time is stamped once the subscriptions are requested, not when their results arrive.
        lastUpdateTime = System.currentTimeMillis();
        SharedPrefsUtil.putLong(this, FP_CONFIG, KEY_UPDATE_TIME, lastUpdateTime);

        // The configuration is subscribed 10 seconds later, and only on scheduled updates. Forced
        // updates never trigger this.
        if (hasSubscribedPush && !force) {
            Observable.just("")
                    .delay(10, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            presenter.subscribeConfiguration(userId);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.info(e);
                        }
                    });
        }

        BadgeNumberHelper.getInstance(this).setBadgeNumber(notificationCount);
    }

    /**
     * Wraps a blocking Glide download, with a 20-second request timeout, in an Observable that
     * runs on the io scheduler. The listener emits the bitmap and completes, or emits an error
     * when loading fails or yields null. An exception from submit().get() also becomes onError.
     */
    private static Observable<Bitmap> loadBitmap(final Context context, final String url) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                try {
                    com.bumptech.glide.Glide.with(context)
                            .asBitmap()
                            .apply(RequestOptions.timeoutOf(20 * 1000))
                            .load(url)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                                    subscriber.onError(new Throwable());
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                                    Logger.debug("onResourceReady : " + resource);

                                    if (resource == null) {
                                        subscriber.onError(new Throwable());
                                    } else {
                                        subscriber.onNext(resource);
                                        subscriber.onCompleted();
                                    }

                                    return true;
                                }
                            })
                            .submit()
                            .get();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Returns the part after the last slash: "a/b/c.png" gives "c.png", a string without a slash
     * comes back whole, and null stays null. split drops trailing empty parts, so "a/b/" gives
     * "b", while "/" yields an empty array and is returned unchanged.
     */
    public static String getFileName(String pathandname) {
        if (pathandname != null) {
            String[] path = pathandname.split("/");
            if (path.length >= 1) {
                return path[path.length - 1];
            }
        }

        return pathandname;
    }

    /**
     * Applies update_interval and first_delay, in milliseconds, from the loaded configuration;
     * other names are ignored. A value that does not parse, or a null name, is logged and skipped.
     * If more than firstUpdateDelay has passed since the last update, lastUpdateTime is moved so
     * the next normal update comes firstUpdateDelay from now. With defaults and a last update 7 h
     * ago, lastUpdateTime = now - 5 h + 6 h = now + 1 h, so the next update is 6 h away.
     */
    @Override
    public void onConfigLoaded(List<ConfigItem> configs) {
        for (ConfigItem config : configs) {
            Logger.verbose("____" + config);

            String conifgName = config.getConfigName();
            try {
                if (conifgName.equals("update_interval")) {
                    intervalUpdateTime = Long.valueOf(config.getConfigValue());
                    continue;
                }

                if (conifgName.equals("first_delay")) {
                    firstUpdateDelay = Long.valueOf(config.getConfigValue());
                    continue;
                }

            } catch (Exception ignore) {
                Logger.debug(TAG, "Error config:" + config);
            }
        }

        Logger.debug(TAG, "intervalUpdateTime:" + intervalUpdateTime
                + ", firstUpdateDelay:" + firstUpdateDelay);

        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > firstUpdateDelay) {
            lastUpdateTime = System.currentTimeMillis() - intervalUpdateTime + firstUpdateDelay;
            SharedPrefsUtil.putLong(this, FP_CONFIG, KEY_UPDATE_TIME, lastUpdateTime);
        }
    }

    @Override
    public void onUserInfoLoaded(UserProfile userProfile) {
        // Shows the follow-update notification with code 902, but only for a non-null profile with
        // a positive count.
        if (null != userProfile) {
            if (userProfile.getFenravoCount() > 0) {
                NotificationHelper.showFollowUpdateNotification(this,
                        userProfile, 902);
            }
        }
    }

    @Override
    public void onSystemMessagesLoaded(List<PushMessage2> pushMessage2List) {
        Logger.verbose("putServerUserSystemMessageList " + pushMessage2List.size());

        // Same one-per-second staggering as onPushMessagesLoaded.
        int delay = 0;
        for (final PushMessage2 message : pushMessage2List) {

            Observable.just("")
                    .delay(delay++, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            showNotification(FPushService.this, message);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.info(e);
                        }
                    });
        }
    }

    @Override
    public void release() {

    }

    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Types 1, 2 and 4 get the default, image-text and big-image layouts, and every other type
     * gets the custom one. Each branch adds one to notificationCount before the badge is updated.
     * The display is then reported with code 101: from Android O through job 2 running
     * PostActionJobService, before that by starting this service with ACTION_NOTIFICATION_SHOW.
     */
    static void showNotification(Context context, PushMessage2 message) {
        switch (message.getType()) {
            case 1:
                NotificationHelper.showDefaultNotification(context, message);
                notificationCount++;
                break;
            case 2:
                NotificationHelper.showImageTextNotification(context, message);
                notificationCount++;
                break;
            case 4:
                NotificationHelper.showBigImageNotification(context, message);
                notificationCount++;
                break;
            default:
                NotificationHelper.showCustomNotification(context, message);
                notificationCount++;
                break;
        }

        Logger.info("showNFMessage"
                + ", type:" + message.getType()
                + ", notificationCount:" + notificationCount);

        BadgeNumberHelper.getInstance(context).setBadgeNumber(notificationCount);

        // Only the pre-O branch uses this intent; the job gets the same id through its bundle.
        Intent intent = new Intent(ACTION_NOTIFICATION_SHOW);
        // A positive fcmId is preferred as the reported id. Otherwise the int msgId is widened to
        // long.
        if (message.getFcmId() > 0) {
            intent.putExtra("msg_id", message.getFcmId());
        } else {
            intent.putExtra("msg_id", (long) message.getMsgId());
        }
        intent.setClass(context, FPushService.class);

        // The job carries the id and code 101 as transient extras, which are not persisted. With a
        // 10 ms minimum latency and a 15 ms override deadline it runs almost at once, even without
        // a network, because the deadline overrides the network requirement. Failed runs back off
        // linearly from 10 minutes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(2,
                    new ComponentName(context, PostActionJobService.class));

            final Bundle bundle = new Bundle();
            bundle.putInt("user_action", 101);
            if (message.getFcmId() > 0) {
                bundle.putLong("msg_id", message.getFcmId());
            } else {
                bundle.putLong("msg_id", (long) message.getMsgId());
            }

            JobInfo job = builder.setTransientExtras(bundle)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(10))
                    .setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(15))
                    .setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR)
                    .build();

            if (jobScheduler == null) {
                return;
            }

            // Every display uses job id 2, so cancelling first means a report job still waiting
            // from an earlier notification is replaced by this one.
            jobScheduler.cancel(2);
            Logger.debug("startScheduler:" + jobScheduler.schedule(job));

        } else {
            context.startService(intent);
        }
    }

    /**
     * Builds a PushMessage2 from the push fields and shows it. A bundled drawable named after the
     * image file is used before any download: an imageUrl ending in banner.png is looked up as the
     * drawable pbanner.
     */
    public static void showPushMessage(final Context context, Long fcmId, int type,
                                       String intentUri, String title, String imageUrl, String content) {
        // Only the low 32 bits of fcmId are kept, then the sign is flipped: fcmId = 4294967297 gives
        // msgId 1.
        int msgId = fcmId.intValue();
        if (msgId < 0) {
            msgId = -msgId;
        }
        final PushMessage2 message = new PushMessage2();
        message.setMsgId(msgId);
        message.setFcmId(fcmId);

        message.setType(type);
        message.setContent(content);
        message.setTitle(title);
        message.setIntent(PushMessage2.parseIntent(intentUri));
        message.setTimestamp(System.currentTimeMillis());
        message.setIcon(PushLauncher.getIconRes());

        // When no bundled bitmap decodes for that name, the image is downloaded below instead.
        int id = getDrawableResId(context, "p" + getFileName(imageUrl));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        if (bitmap != null) {
            message.setBitmap(bitmap);
            showNotification(context, message);
            return;
        }

        // The download result is delivered on the main thread. Success uses the downloaded bitmap
        // and logs push_picture_downloaded; failure falls back to ic_push_default and logs
        // push_picture_download_fail. Either way the notification is shown, and both events carry
        // push_type.
        loadBitmap(context, imageUrl)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        Logger.debug(" onNext :" + bitmap + " " + imageUrl);

                        message.setBitmap(bitmap);
                        Bundle bundle = new Bundle();
                        bundle.putInt("push_type", message.getType());

                        FirebaseAnalytics.getInstance(context).logEvent("push_picture_downloaded", bundle);
                        showNotification(context, message);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(" onError " + e);

                        message.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_default));
                        Bundle bundle = new Bundle();
                        bundle.putInt("push_type", message.getType());

                        FirebaseAnalytics.getInstance(context).logEvent("push_picture_download_fail", bundle);
                        showNotification(context, message);
                    }
                });
    }

    /**
     * Looks up a public static int field of R.drawable by name through reflection, after cutting
     * the name at its first dot: "pbanner.png" becomes "pbanner" and "pa.b.png" becomes "pa". A
     * missing field or any other failure returns 0.
     */
    public static int getDrawableResId(Context context, String name) {
        if (name.split("\\.").length > 0) {
            name = name.split("\\.")[0];
        }

        try {
            Field field = R.drawable.class.getField(name);
            return Integer.parseInt(field.get(null).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Pushes the current static count to the badge; callable without a service instance.
     */
    public static void updateBadgeNumber(Context context) {
        Logger.info("updateBadgeNumber, notificationCount:" + notificationCount);
        BadgeNumberHelper.getInstance(context).setBadgeNumber(notificationCount);
    }

    /**
     * Reports a crash as action 25 when the error text mentions OutOfMemoryError, and 26
     * otherwise.
     */
    void sendCrashAction(String error) {
        int action;
        if (error.contains("OutOfMemoryError")) {
            action = 25;
        } else {
            action = 26;
        }

        Logger.debug("sendCrashAction error:" + error + " action:" + action);

        if (userId == 0) {
            userId = SharedPrefsUtil.getIntMultiProcess(this, SOCIAL_PREFS,
                    SOCIAL_KEY_USER_ID, 0);
        }

        presenter.sendFenravoAction(action, userId);
    }

    /**
     * Asks the presenter for the user profile, then stamps the follow-check time in memory and in
     * fp_config, whatever the outcome of that request.
     */
    void checkFollowUpdate() {
        if (userId == 0) {
            userId = SharedPrefsUtil.getIntMultiProcess(this, SOCIAL_PREFS,
                    SOCIAL_KEY_USER_ID, 0);
        }

        presenter.subscribeUserInfo(userId);
        lastFollowUpdateTime = System.currentTimeMillis();
        SharedPrefsUtil.putLong(this, FP_CONFIG, KEY_FOLLOW_CHECK_TIME,
                lastFollowUpdateTime);
    }

    /**
     * Runs every minute and on clock changes, but only while the cached networkConnected is true.
     * It posts a normal update once more than intervalUpdateTime has passed. Between 8:00 and
     * midnight it posts a follow check once more than 12 hours have passed; HOUR_OF_DAY never
     * exceeds 23, so the upper bound always holds.
     */
    public class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIME_CHANGED)) {
                if (networkConnected) {

                    if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > intervalUpdateTime) {
                        handler.removeMessages(SHOW_MESSAGE_UPDATES);
                        handler.sendEmptyMessage(SHOW_MESSAGE_UPDATES);
                    }

                    long triggerTime = 12 * 60 * 60 * 1000;

                    int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
                    Logger.info(TAG, "onReceive, hour:" + nowHour
                            + ", lastFollowUpdateTime:"
                            + lastFollowUpdateTime);

                    if (nowHour >= 8 && nowHour <= 23) {
                        if (Math.abs(System.currentTimeMillis() - lastFollowUpdateTime) > triggerTime) {
                            // At exactly 8:00 the check is postponed instead of run:
                            // lastFollowUpdateTime becomes now - 12 h + r minutes, with r from 1
                            // to 50, so the 12-hour test passes again r minutes later. With r = 17
                            // the check runs at about 8:18. This shifted value is kept only in
                            // memory.
                            if (nowHour == 8 && nowMinute == 0) {
                                lastFollowUpdateTime = System.currentTimeMillis() - triggerTime +
                                        ((int) (Math.random() * 50 + 1)) * 1000 * 60;
                            } else {
                                handler.removeMessages(SHOW_MESSAGE_FOLLOW_UPDATES);
                                handler.sendEmptyMessage(SHOW_MESSAGE_FOLLOW_UPDATES);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes the foreground step that startForegroundService begins on API 18 through 25. Both
     * services call startForeground with the same id, processId. The daemon then leaves the
     * foreground and removes its notification, and the connection is unbound and cleared.
     */
    private class DaemonServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log(TAG, "MyService: onServiceConnected");
            // 获取DaemonService的实例
            Service daemonService = ((FPushDaemonService.DaemonBinder) service).getService();
            // 在主service弹出通知
            startForeground(processId, createNotification());
            // 在子service弹出通知
            daemonService.startForeground(processId, createNotification());
            // 移除子service的通知
            daemonService.stopForeground(true);
            // Clearing after the unbind keeps onDestroy from unbinding this connection a second
            // time.
            unbindService(daemonConnection);
            daemonConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log(TAG, "MyService: onServiceDisconnected");
        }
    }

    /**
     * Offline, the report is cached and saved at once. The map has one slot per id, so a later
     * action replaces an earlier one: 101 and then 100 for the same id leaves only 100. Online,
     * the report goes to the presenter, which exists only after onCreate has assigned it.
     */
    public void reportMessageAction(long msgId, int action) {
        if (!isNetworkAvailable()) {
            //cache msgId by action
            pendingMessages.put(msgId, action);
            savePendingMessages(pendingMessages);
            return;
        }

        if (presenter != null) {
            if (userId == 0) {
                userId = SharedPrefsUtil.getIntMultiProcess(FPushService.this, SOCIAL_PREFS,
                        SOCIAL_KEY_USER_ID, 0);
            }

            presenter.sendUserAction(msgId, action, userId);
        }
    }

    /**
     * Sends the device id as ITEM_ID and the message id as CONTENT_TYPE under the given event
     * name.
     */
    void logFirebaseEvent(String msgId, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                DeviceUtils.getDeviceId(this));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, msgId);
        FirebaseAnalytics.getInstance(this).logEvent(eventName,
                bundle);
    }
}
