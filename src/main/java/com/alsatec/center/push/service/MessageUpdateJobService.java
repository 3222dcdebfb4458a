/*
 * Runs as a scheduled job that, on each start, asks the presenter for push, Fenravo and system
 * messages at once and for configuration 10 seconds later, then turns the results into
 * notifications and a badge count. It acts as the presenter's view: each load callback posts
 * notifications, sets a per-source done flag and calls checkToFinished. A separate 15-second timer
 * started in onStartJob ends the job, whatever the callbacks have done, and onStopJob resets the
 * presenter. Configuration results set the next update time stored under fp_config.
 */
package com.alsatec.center.push.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.push.PushManager;
import app.model.ConfigItem;
import app.model.UserMessage;
import app.model.UserProfile;
import app.magic.SharedPrefsUtil;
import lib.badge.core.BadgeNumberHelper;
import common.util.log.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job that requests push, system and config messages from the FP message
 * center and shows them.
 */
@TargetApi(Build.VERSION_CODES.O)
public class MessageUpdateJobService extends JobService implements MessageView {
    /**
     * Built in onCreate with this service as view and the shared MessageModel; onStartJob rebuilds
     * it only if it is null.
     */
    private MessagePresenter presenter;
    private int userId = 0;
    private JobParameters jobParams;
    /**
     * Done flags for the four sources; checkToFinished clears all four once every one is set.
     */
    private boolean fenravoDone = false;
    private boolean pushDone = false;
    private boolean systemDone = false;
    private boolean configDone = false;
    /**
     * Base for the update-time check in onConfigLoaded. It starts at 0 for each service instance
     * and is written only there.
     */
    private long lastUpdateTime;

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The user id read here may be 0; subscribeMessages reads it again before each request
        // while it is still 0.
        presenter = new MessagePresenterImpl(MessageUpdateJobService.this, this, MessageModel.getInstance(MessageUpdateJobService.this));
        userId = SharedPrefsUtil.getIntMultiProcess(this, "social_prefs", "user_id", 0);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Finish the job after a fixed delay.
        Logger.info("onStartJob updateMessage");
        jobParams = params;
        if (presenter == null) {
            presenter = new MessagePresenterImpl(MessageUpdateJobService.this, this, MessageModel.getInstance(MessageUpdateJobService.this));
        }
        // PushManager is initialised before any request because the model reaches it through
        // requireInstance.
        PushManager.init(this);

        subscribeMessages();

        // Ends the job 15 seconds after start, whether or not the results have arrived, without
        // asking for a reschedule.
        Observable.just("").delay(15L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("onError ");
                throwable.printStackTrace();
                Logger.warn(throwable);
            }

            @Override
            public void onNext(String s) {
                Logger.info(" jobFinished :" + userId);
                jobFinished(params, false);
            }
        });
        // Returning true keeps the job running until the timer calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info(" onStopJob " + presenter);
        if (presenter != null) {
            // Resetting releases the view and clears the shared model; returning false asks for no
            // reschedule.
            presenter.reset();
        }
        return false;
    }

    @Override
    public void release() {
    }

    /**
     * Only clears and logs the flags once all four are set; ending the job is left to the timer in
     * onStartJob.
     */
    public void checkToFinished() {
        Logger.info("checkToFinished : " + fenravoDone + " " + pushDone + " " + systemDone + " " + configDone);
        if (fenravoDone && pushDone && systemDone && configDone) {
            fenravoDone = false;
            pushDone = false;
            systemDone = false;
            configDone = false;
            Logger.info(" jobFinished");
        }
    }

    public void subscribeMessages() {
        // Push messages are fetched unless common_config/push_posts is false; a missing value
        // counts as on.
        boolean notificationsOpen = SharedPrefsUtil.getBooleanMultiProcess(MessageUpdateJobService.this, "common_config", "push_posts", true);
        if (notificationsOpen) {
            if (userId == 0) {
                userId = SharedPrefsUtil.getIntMultiProcess(MessageUpdateJobService.this, "social_prefs", "user_id", 0);
            }

            Logger.info(" subscribeServerMessageInfos :" + userId);
            presenter.subscribePushMessages(userId);
        } else {
            Logger.warn("not open push in apps");
        }

        // Fenravo messages use the separate common_config/notification switch, with the same
        // default.
        notificationsOpen = SharedPrefsUtil.getBooleanMultiProcess(MessageUpdateJobService.this, "common_config", "notification", true);
        if (notificationsOpen) {
            if (userId == 0) {
                userId = SharedPrefsUtil.getIntMultiProcess(MessageUpdateJobService.this, "social_prefs", "user_id", 0);
            }
            Logger.info(" subscribeMessageNotifyList :" + userId);
            presenter.subscribeFenravoMessages(userId);
        } else {
            Logger.warn("not open message in apps");
        }

        Logger.debug("subscribeUserSystemMessageList, notificationCount:" + FPushService.notificationCount);
        if (userId == 0) {
            userId = SharedPrefsUtil.getIntMultiProcess(MessageUpdateJobService.this, "social_prefs", "user_id", 0);
        }
        Logger.info(" subscribeUserSystemMessageList :" + userId);
        // System messages are requested regardless of either switch.
        presenter.subscribeSystemMessages(userId);

        // Configuration is requested 10 seconds after the message requests, inside the 15-second
        // window before the job ends.
        Observable.just("").delay(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("onError ");
                throwable.printStackTrace();
                Logger.warn(throwable);
            }

            @Override
            public void onNext(String s) {
                Logger.info(" subscribeConfigurations :" + userId);
                presenter.subscribeConfiguration(userId);
            }
        });

        // The badge takes FPushService.notificationCount as it is when this method runs.
        BadgeNumberHelper.getInstance(MessageUpdateJobService.this).setBadgeNumber(FPushService.notificationCount);
    }

    @Override
    public void onUserInfoLoaded(UserProfile userProfile) {

    }

    @Override
    public void onSystemMessagesLoaded(List<PushMessage2> fpMsgList) {
        Logger.debug("putServerUserSystemMessageList " + fpMsgList.size());
        // Messages are shown one per second; example: three messages appear at 0, 1 and 2 seconds,
        // and each one sets systemDone.
        int idx = 0;
        for (final PushMessage2 msg : fpMsgList) {
            // the n-th message is shown after n seconds
            Observable.just("").delay(idx, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.warn(throwable);
                }

                @Override
                public void onNext(String s) {
                    FPushService.showNotification(MessageUpdateJobService.this, msg);
                    systemDone = true;
                    checkToFinished();
                }
            });
            idx++;
        }
    }

    @Override
    public void onConfigLoaded(List<ConfigItem> config) {
        long intervalUpdateTime = 0;
        long firstDelay = 0;

        // Reads update_interval and first_delay as longs. A null name or a non-numeric value is
        // logged and leaves that setting at 0.
        for (ConfigItem msg : config) {
            Logger.debug("____" + msg);
            final String configName = msg.getConfigName();
            try {
                if (configName.equals("update_interval")) {
                    intervalUpdateTime = Long.valueOf(msg.getConfigValue());
                } else if (configName.equals("first_delay")) {
                    firstDelay = Long.valueOf(msg.getConfigValue());
                }
            } catch (Exception e) {
                Logger.warn("Error config:" + msg);
            }
        }

        Logger.warn("intervalUpdateTime:" + intervalUpdateTime + ", firstUpdateDelay:" + firstDelay);
        // Example: with now at 10,000,000, lastUpdateTime 0, update_interval 3,600,000 and
        // first_delay 60,000, the check passes and 10,000,000 - 3,600,000 + 60,000 = 6,460,000 is
        // stored under fp_config/update_time.
        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > firstDelay) {
            lastUpdateTime = System.currentTimeMillis() - intervalUpdateTime + firstDelay;
            SharedPrefsUtil.putLong(MessageUpdateJobService.this, "fp_config", "update_time", lastUpdateTime);
        }
        configDone = true;
        checkToFinished();
    }

    @Override
    public void onFenravoMessagesLoaded(List<UserMessage> fenraVoMsg) {
        // All Fenravo messages are handed over together, with no per-second spacing.
        NotificationHelper.showNotifications(MessageUpdateJobService.this, fenraVoMsg);
        fenravoDone = true;
        checkToFinished();
    }

    @Override
    public void onPushMessagesLoaded(List<PushMessage2> fpMsgList) {
        int idx = 0;
        // Each message's intent is logged as a URI, and the notifications are spaced one second
        // apart, as for system messages.
        for (final PushMessage2 msg : fpMsgList) {
            Logger.info(msg.getIntent().toUri(0).toString());
            // the n-th message is shown after n seconds
            Observable.just("").delay(idx, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.warn(throwable);
                }

                @Override
                public void onNext(String s) {
                    FPushService.showNotification(MessageUpdateJobService.this, msg);
                    fenravoDone = true;
                    checkToFinished();
                }
            });
            idx++;
        }
    }
}
