/*
 * Data-source contract the presenter calls. It gives Rx observables for configuration, push,
 * Fenravo and system messages and user profiles, and server posts for user actions. It also stores
 * a received batch and clears held state. MessageModel implements it over PushManager.
 */
package com.alsatec.center.push.service;

import app.model.ConfigItem;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;

import rx.Observable;

import java.util.List;

public interface MessageRepository {
    Observable<List<ConfigItem>> requestConfiguration(int accountId);
    Observable<List<UserMessage>> requestFenravoMessages(int accountId, int lastMsgId);
    Observable<List<PushMessage2>> requestPushMessages(int accountId);
    Observable<List<PushMessage2>> requestSystemMessages(int accountId, int lastMsgId);
    void storeSystemMessages(List<PushMessage2> systemMessages);
    void clear();

    Observable<UserProfile> fetchUserInfo(int userId);
    Observable<ServerResponse> postUserAction(long msgId, int action, int accountId);
    Observable<ServerResponse> sendFenravoAction(int accountId, int action);
}
