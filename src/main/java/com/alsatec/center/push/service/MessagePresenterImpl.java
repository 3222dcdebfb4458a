/*
 * Drives the message requests for a MessageView. Each subscribe and send method first checks that
 * the view and repository are still set and that the view reports a network. It then requests from
 * the MessageRepository, observes the result on the Android main thread and hands non-empty lists
 * back to the view. reset releases the view, clears the repository and nulls both; after that each
 * subscribe and send method returns early, and list callbacks still in flight drop their results.
 * Resume points and login state come from preferences under fenravo_prefs, and the highest system
 * message id seen is written back there.
 */
package com.alsatec.center.push.service;

import android.content.Context;

import app.model.ConfigItem;
import app.model.UserInfo2;
import app.model.UserMessage;
import app.model.UserProfile;
import app.magic.SharedPrefsUtil;
import common.util.log.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessagePresenterImpl implements MessagePresenter {
    /**
     * Seconds by which configuration and push results are delayed. It starts at 0, which adds no
     * wait.
     */
    private int subscribeDelay = 0;
    private MessageView view;
    private MessageRepository model;
    /**
     * User info read from fp_config/user_info at construction; subscribeConfiguration does nothing
     * while it is null.
     */
    private UserInfo2 userInfo;
    private Context context;

    /**
     * The context is kept for the preference reads in the subscribe methods and for the write of
     * push_last_msg_id.
     */
    public MessagePresenterImpl(Context context, MessageView view, MessageRepository model) {
        this.view = view;
        this.model = model;
        this.context = context;
        userInfo = loadUserInfo(context);
    }

    @Override
    public void subscribeConfiguration(int accountId) {
        // Configuration also needs stored user info. Any missing piece, or no network, skips the
        // request silently.
        if (view == null || model == null || userInfo == null || !view.isNetworkAvailable()) {
            return;
        }
        model
            .requestConfiguration(accountId)
            .delay(subscribeDelay, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<ConfigItem>>() {
                   @Override
                   public void onCompleted() {
                       Logger.log("FP.Presenter", new Object[]{"request server data"});
                       unsubscribe();
                   }

                   @Override
                   public void onError(Throwable e) {
                       Logger.log("FP.Presenter", new Object[]{"request error: " + e.getLocalizedMessage()});
                       unsubscribe();
                   }

                   @Override
                   public void onNext(List<ConfigItem> msgs) {
                       Logger.log("FP.Presenter", new Object[]{"request NFMessage size = " + msgs.size()});
                       // View and model are checked again because reset may have nulled them while
                       // the request was in flight; an empty list is not passed on.
                       if (msgs != null && msgs.size() > 0
                           && view != null && model != null) {
                           view.onConfigLoaded(msgs);
                       }
                   }
               });
    }

    @Override
    public void subscribePushMessages(int userId) {
        // Push messages need no stored user info, only a view, a model and a network.
        if (view == null || model == null || !view.isNetworkAvailable()) {
            return;
        }
        model
            .requestPushMessages(userId)
            .delay(subscribeDelay, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<PushMessage2>>() {
                   @Override
                   public void onCompleted() {
                       Logger.log("FP.Presenter", new Object[]{"request server data"});
                       unsubscribe();
                   }

                   @Override
                   public void onError(Throwable e) {
                       Logger.log("FP.Presenter", new Object[]{"request error: " + e.getLocalizedMessage()});
                       unsubscribe();
                   }

                   @Override
                   public void onNext(List<PushMessage2> inMsg) {
                       Logger.log("FP.Presenter", new Object[]{"request NFMessage size = " + inMsg.size()});
                       if (inMsg != null && inMsg.size() > 0
                           && view != null && model != null) {
                           // Storing first records the batch's ids in the shown window, so the
                           // next requestPushMessages leaves these messages out.
                           model.storeSystemMessages(inMsg);
                           view.onPushMessagesLoaded(inMsg);
                       }
                   }
               });
    }

    @Override
    public void reset() {
        // The view is released and the model cleared before both are nulled, so each drops its own
        // state; afterwards each subscribe and send method returns immediately.
        if (view != null) {
            view.release();
        }
        view = null;
        if (model != null) {
            model.clear();
        }
        model = null;
    }

    /**
     * Parses the stored JSON into UserInfo2; malformed JSON is printed and yields null, so
     * userInfo stays null.
     */
    public static UserInfo2 loadUserInfo(Context context) {
        UserInfo2 info;
        try {
            String json = SharedPrefsUtil.getString(context,
                    "fp_config",
                    "user_info", "");
            info = new Gson().fromJson(json, UserInfo2.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    @Override
    public void ensureInitialized(Context context) {
        // initUserInfo runs only when no user info was loaded, so this method does not touch an
        // existing value.
        if (userInfo == null) {
            initUserInfo(context);
        }
    }

    public void initUserInfo(Context context) {
    }

    @Override
    public void subscribeFenravoMessages(int userId) {
        if (view == null || model == null || !view.isNetworkAvailable()) {
            return;
        }
        // Fenravo messages are requested only when a login account id above 0 is stored; otherwise
        // the method ends without a request.
        int loginAccountId = SharedPrefsUtil.getIntMultiProcess(context, "fenravo_prefs", "login_account_id", 0);
        if (loginAccountId > 0) {
            int lastMsgId = SharedPrefsUtil.getIntMultiProcess(context, "fenravo_prefs", "last_msg_id", 0);
            Logger.info("subscribeMessageNotifyList loginAccountId:" + loginAccountId + " lastMsgId:" + lastMsgId);

            // The request uses the caller's userId with the stored last_msg_id as resume point.
            // Unlike the configuration and push paths, it is not delayed.
            model.requestFenravoMessages(userId, lastMsgId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<UserMessage>>() {
                @Override
                public void onCompleted() {
                    Logger.log("FP.Presenter", new Object[]{"request server data"});
                    unsubscribe();
                }

                @Override
                public void onError(Throwable e) {
                    Logger.log("FP.Presenter", new Object[]{"request error: " + e.getLocalizedMessage()});
                    unsubscribe();
                }

                @Override
                public void onNext(List<UserMessage> inMsg) {
                    Logger.log("FP.Presenter", new Object[]{"request FenravoMessage size = " + inMsg.size()});
                    if (inMsg != null && inMsg.size() > 0
                        && view != null && model != null) {
                        view.onFenravoMessagesLoaded(inMsg);
                    }
                }
            });
        }
    }

    @Override
    public void sendUserAction(long msgId, int action, int accountId) {
        if (view == null || model == null || !view.isNetworkAvailable()) {
            return;
        }
        // Fire-and-forget: the response status is logged, an error is only logged at debug level,
        // and nothing reaches the view.
        model.postUserAction(msgId, action, accountId).observeOn(AndroidSchedulers.mainThread()).subscribe(
            serverResponse -> {
                Logger.logValue("FP.Presenter", Integer.valueOf(serverResponse.getStatus()));
            },
            throwable ->  Logger.debug("FP.Presenter", "postUserAction failed " + throwable)
        );
    }

    @Override
    public void subscribeSystemMessages(int userId) {
        if (view == null || model == null || !view.isNetworkAvailable()) {
            return;
        }
        int loginAccountId = SharedPrefsUtil.getIntMultiProcess(context, "fenravo_prefs",
                "login_account_id", 0);
        Logger.debug("subscribeUserSystemMessageList " + userId);
        // System messages are requested only for a userId above 0.
        if (userId > 0) {
            int lastMsgId = SharedPrefsUtil.getIntMultiProcess(context, "fenravo_prefs",
                    "last_msg_id", 0);
            int lastPushMsgId = SharedPrefsUtil.getInt(context, "fenravo_prefs",
                    "push_last_msg_id", 0);
            Logger.info("subscribeUserSystemMessageList loginAccountId:" + userId
                    + " lastMsgId:" + lastMsgId + " lastPushMsgId:" + lastPushMsgId);

            // Resumes from the larger of the shared last_msg_id and this path's own
            // push_last_msg_id; example: stored values 50 and 57 send 57.
            model.requestSystemMessages(userId, Math.max(lastMsgId, lastPushMsgId)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<PushMessage2>>() {
                        @Override
                        public void onCompleted() {
                            Logger.log("FP.Presenter", new Object[]{"request UserSystemMessage server data"});
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.debug("FP.Presenter", "request UserSystemMessage error: "
                                    + e.getLocalizedMessage());
                            e.printStackTrace();
                            unsubscribe();
                        }

                        @Override
                        public void onNext(List<PushMessage2> inMsg) {
                            Logger.log("FP.Presenter", new Object[]{"request UserSystemMessage: " + inMsg});
                            if (inMsg != null && inMsg.size() > 0
                                    && view != null && model != null) {
                                view.onSystemMessagesLoaded(inMsg);
                                // Finds the highest msgId of the batch, starting from 0; example:
                                // ids 58, 60 and 59 give 60, which becomes the next
                                // push_last_msg_id.
                                int msgId = 0;

                                for (PushMessage2 msg : inMsg) {
                                    if (msg.getMsgId() > msgId) {
                                        msgId = msg.getMsgId();
                                    }
                                }
                                Logger.log("FP.Presenter", new Object[]{"request UserSystemMessage size = "
                                        + inMsg.size() + ", lastId:" + msgId});
                                // Written only after the view has received a non-empty batch, so
                                // an error or an empty reply leaves the resume point unchanged.
                                SharedPrefsUtil.putInt(context, "fenravo_prefs",
                                        "push_last_msg_id", msgId);
                            }
                        }
                    }
            );
        }

    }

    @Override
    public void subscribeUserInfo(int userId) {
        if (view == null || model == null || !view.isNetworkAvailable()) {
            return;
        }
        int loginAccountId = SharedPrefsUtil.getIntMultiProcess(context, "fenravo_prefs", "login_account_id", 0);
        // The profile is fetched only when logged in. Completion does nothing, and errors are
        // logged at info level.
        if (loginAccountId > 0) {
            model.fetchUserInfo(userId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserProfile>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.info("onError:" + e);
                }

                @Override
                public void onNext(UserProfile userInfo) {
                    if (view != null) {
                        view.onUserInfoLoaded(userInfo);
                    }
                }
            });
        }
    }

    @Override
    public void sendFenravoAction(int action, int accountId) {
        if (view == null || model == null || !view.isNetworkAvailable()) {
            return;
        }
        // The arguments are handed to the repository as accountId then action, matching its
        // parameter order rather than this method's.
        model.sendFenravoAction(accountId, action).observeOn(AndroidSchedulers.mainThread()).subscribe(
            serverResponse -> {
                Logger.logValue("FP.Presenter", Integer.valueOf(serverResponse.getStatus()));
            },
            throwable ->  Logger.debug("FP.Presenter", "sendUserActionForFenravo failed " + throwable)
        );
    }
}
