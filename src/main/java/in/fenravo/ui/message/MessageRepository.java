package in.fenravo.ui.message;

import c.g.a.a_2;

import f.c_2;

import in.fenravo.App;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.List;

public class MessageRepository implements MessageDataSource {

    private static MessageRepository instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static MessageRepository getInstance() {
        if (instance == null) {
            instance = new MessageRepository();
        }
        return instance;
    }

    @Override
    public void setMessageRead(int id, boolean isRead) {
        App.getInstance().getSettings().b(id, isRead);
    }

    @Override
    public c_2<List<Message2>> loadMessagesPage(int tabId, int offset) {
        return App.getInstance().getSettings()
                .m(tabId, offset);
    }

    /**
     * Holds no resources, so there is nothing to free.
     */
    @Override
    public void release() {

    }

    @Override
    public void deleteMessage(int id) {
        App.getInstance().getSettings().a(id);
    }

    @Override
    public c_2<List<Message2>> loadMessages(int pos) {
        return App.getInstance().getSettings().p(pos);
    }

    public c_2<MessageCount> requestNewMessageCount(int accountId) {
        // Read from multi-process preferences and defaults to 0 when nothing is stored yet, so the
        // first request counts from id 0.
        int lastMsgId = SharedPrefsUtils.getIntMultiProcess(
                App.getInstance().getApplicationContext(),
                "fenravo_prefs", "last_msg_count_id", 0);
        a_2.b("requestNewMessageCount lastMsgId: " + lastMsgId);
        return App.getInstance().getSettings().n(accountId, lastMsgId);
    }
}
