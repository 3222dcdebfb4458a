package in.fenravo.ui.message;

import in.fenravo.base.Resettable;

/**
 * Presenter calls of the message screen: loading new or cached messages and clearing them.
 */
public interface MessageView extends Resettable {

    void loadNewMessages(int accountId, int lastMsgId, boolean isNotification);

    void clearMessages(int accountId, boolean isNotification);

    void loadCachedMessages(int accountId, boolean isNotification);
}
