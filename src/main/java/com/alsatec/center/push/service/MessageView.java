/*
 * Callbacks through which the presenter hands loaded configuration, messages and profile to a
 * receiver, plus the network check it makes before requests and a release hook called on reset.
 */
package com.alsatec.center.push.service;

import app.model.ConfigItem;
import app.model.UserMessage;
import app.model.UserProfile;

import java.util.List;

public interface MessageView {
    void onFenravoMessagesLoaded(List<UserMessage> messages);
    void onPushMessagesLoaded(List<PushMessage2> messages);
    void onSystemMessagesLoaded(List<PushMessage2> systemMessages);
    void onConfigLoaded(List<ConfigItem> config);
    void onUserInfoLoaded(UserProfile userInfo);

    boolean isNetworkAvailable();

    void release();
}
