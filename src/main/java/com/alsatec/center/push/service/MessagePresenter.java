/*
 * Operations a message presenter offers: subscribing to configuration, push, Fenravo and system
 * messages and to user info, sending user actions, resetting, and making sure user info is
 * initialised.
 */
package com.alsatec.center.push.service;

import android.content.Context;

public interface MessagePresenter {
    void subscribeConfiguration(int accountId);
    void subscribePushMessages(int userId);

    void subscribeFenravoMessages(int userId);
    void subscribeSystemMessages(int userId);
    void sendUserAction(long msgId, int action, int accountId);
    void sendFenravoAction(int action, int accountId);
    void reset();


    void subscribeUserInfo(int userId);

    void ensureInitialized(Context context);
}
