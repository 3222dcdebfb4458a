/*
 * Fetches configuration, push, system and user messages through PushManager, maps server payloads
 * into PushMessage2 lists and keeps a persisted window of recently shown message ids. The single
 * instance from getInstance is shared. requestPushMessages drops messages whose id is in the
 * window, and storeSystemMessages adds a batch's ids to it, so a batch must be stored for the next
 * fetch to skip it. clear drops the context, which the next getInstance call restores.
 */
package com.alsatec.center.push.service;

import android.content.Context;

import app.push.PushManager;
import app.model.ConfigItem;
import app.model.MessageInfo;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;
import app.magic.SharedPrefsUtil;
import common.util.log.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.functions.Func1;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests messages from the server, keeps the received ones and remembers
 * the ids of the last shown messages.
 */
public class MessageModel implements MessageRepository {
    /**
     * Process-wide instance; getInstance creates it on first use, and the presenter and both job
     * services share it.
     */
    private static MessageModel instance;
    private List<PushMessage2> pendingMessages = new ArrayList<>();
    /**
     * Ids of shown messages, oldest first, held to at most 20 entries and written to preferences
     * each time recordShownIds changes them.
     */
    private List<Integer> shownMessageIds;
    private Context context;
    /**
     * Fallback user id for sendFenravoAction. A value of 0 means not loaded yet, so the preference
     * is read again on each call until it returns non-zero.
     */
    public int cachedUserId;

    private MessageModel(Context context) {
        pendingMessages.clear();
        shownMessageIds = loadShownMessageIds(context);
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create one instance. A later call only
     * reattaches a context when clear has nulled it; otherwise the first context is kept and the
     * argument is ignored.
     */
    public synchronized static MessageModel getInstance(Context context) {
        if (null == instance) {
            instance = new MessageModel(context);
        } else if (null == instance.context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Reads the JSON array stored under fp_config/show. A null parse result or any exception
     * yields a new empty list, so the caller always gets a list.
     */
    public static List<Integer> loadShownMessageIds(Context context) {
        List list = null;
        try {
            String json = SharedPrefsUtil.getString(context,
                    "fp_config",
                    "show", "");
            Gson gson = new Gson();
            Type type = new TypeToken<List<Integer>>(){}.getType();
            list = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (list == null) ? new ArrayList<Integer>() : list;
    }

    /**
     * Appends each message id and drops the oldest whenever the list exceeds 20, then writes the
     * whole list once. Example: with 20 stored ids and a batch of 3, each add briefly makes 21 and
     * removes index 0, leaving 20 with the 3 oldest gone.
     */
    private void recordShownIds(List<PushMessage2> msgList) {
        for (PushMessage2 msg : msgList) {
            shownMessageIds.add(new Integer(msg.getMsgId()));
            if (shownMessageIds.size() > 20) {
                shownMessageIds.remove(0);
            }
        }

        saveShownMessageIds(context, shownMessageIds);
    }

    /**
     * Package-private so MessageListLogger can call it; it returns the same list object, so it can
     * sit inside an Rx map.
     */
    static <T> List<T> logConfigRequest(List<T> list) {
        Logger.log("FP.Model", new Object[]{"config request message size = " + list.size() +
                ", out size = " + list.size()});
        return list;
    }

    private void logMessageIds(List<PushMessage2> msgList) {
        StringBuffer ids = new StringBuffer();
        for (PushMessage2 msg : msgList) {
            ids.append(',');
            ids.append(msg.getMsgId());
        }
        Logger.log("FP.Model", new Object[]{ids.toString()});
    }

    /**
     * Serializes the ids to JSON under fp_config/show. A null list is skipped, and write errors
     * are only printed, leaving the in-memory list as it is.
     */
    private void saveShownMessageIds(Context context, List<Integer> ids) {
        if (ids == null) {
            return;
        }

        try {
            SharedPrefsUtil.putString(context, "fp_config",
                    "show",
                    new Gson().toJson(ids));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the fetched MessageInfo list in server order, skips any whose id is already in the
     * shown window and converts the rest with PushMessage2.fromPayload; an empty result is still
     * emitted.
     */
    @Override
    public Observable<List<PushMessage2>> requestPushMessages(int accountId) {
        return PushManager.requireInstance().fetchMessages(accountId).map(
                new Func1<List<MessageInfo>, List<PushMessage2>>() {
                    @Override
                    public List<PushMessage2> call(List<MessageInfo> messageInfos) {
                        List<PushMessage2> fpMsgList = new ArrayList<>();
                        int size = messageInfos.size();
                        for (int i = 0; i < size; i++) {
                            MessageInfo msg = messageInfos.get(i);
                            if (!shownMessageIds.contains(msg.getId())) {
                                PushMessage2 pushMessage = PushMessage2.fromPayload(msg);
                                fpMsgList.add(pushMessage);
                            }
                        }
                        Logger.log("FP.Model", new Object[]{"server msg request message size = " + messageInfos.size() +
                                ", out size = " + fpMsgList.size()});
                        return fpMsgList;
                    }
                }
        );
    }

    @Override
    public Observable<List<ConfigItem>> requestConfiguration(int accountId) {
        return PushManager.requireInstance().fetchConfiguration(accountId).map(MessageListLogger.INSTANCE);
    }

    /**
     * Merge messages, and record ids
     */
    @Override
    public void storeSystemMessages(List<PushMessage2> systemMessages) {
        synchronized (this) {
            Logger.log("FP.Model", new Object[]{"header UserMessage Item : " + systemMessages.size()});
            // Prepending puts this batch ahead of earlier ones. The lock keeps the merge and the
            // id window consistent when this is called from several threads.
            pendingMessages.addAll(0, systemMessages);
            logMessageIds(pendingMessages);
            recordShownIds(systemMessages);
        }
    }

    @Override
    public Observable<List<UserMessage>> requestFenravoMessages(int accountId, int lastMsgId) {
        return PushManager.requireInstance().fetchSystemMessages(accountId, lastMsgId,
                1);
    }

    /**
     * Nulling the context makes the next getInstance call adopt a new one; shown ids and
     * cachedUserId are kept.
     */
    @Override
    public void clear() {
        pendingMessages.clear();
        context = null;
    }

    /**
     * Unlike requestPushMessages, converts every returned UserMessage with
     * PushMessage2.fromFenravoMessage without checking the shown-id window.
     */
    @Override
    public Observable<List<PushMessage2>> requestSystemMessages(int accountId, int lastMsgId) {
        Logger.info("requestUserSystemMessageList, accountId:" + accountId + lastMsgId);
        return PushManager.requireInstance().fetchSystemMessages(accountId, lastMsgId,
                11).map(new Func1<List<UserMessage>, List<PushMessage2>>() {
                           @Override
                           public List<PushMessage2> call(List<UserMessage> userMessages) {
                               List<PushMessage2> fpMsgList = new ArrayList<>();
                               int size = userMessages.size();
                               for (int i = 0; i < size; i++) {
                                   UserMessage msg = userMessages.get(i);
                                   fpMsgList.add(PushMessage2.fromFenravoMessage(msg));
                               }
                               Logger.log("FP.Model", new Object[]{"server msg request UserSystemMessage size = " + userMessages.size() +
                                       ", out size = " + fpMsgList.size()});
                               return fpMsgList;
                           }
                       }
        );
    }

    @Override
    public Observable<ServerResponse> postUserAction(long msgId, int action, int accountId) {
        return PushManager.requireInstance().sendPushAction(accountId, msgId, action);
    }

    @Override
    public Observable<UserProfile> fetchUserInfo(int userId) {
        return PushManager.requireInstance().fetchFollowCount(userId);
    }

    @Override
    public Observable<ServerResponse> sendFenravoAction(int userId, int action) {
        // Example: with userId 0, cachedUserId 0 and user_id 42 in social_prefs, 42 is cached and
        // the action is sent for 42. A non-zero userId is sent as it is, but the cache is still
        // filled.
        if (cachedUserId == 0) {
            cachedUserId = SharedPrefsUtil.getIntMultiProcess(context, "social_prefs", "user_id", 0);
        }
        return PushManager.requireInstance().sendUserAction(userId != 0 ? userId : cachedUserId, action);
    }
}
