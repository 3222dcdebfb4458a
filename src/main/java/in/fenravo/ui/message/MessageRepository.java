/*
 * Singleton message store that hands every call to the settings object from App. List loads return
 * its rx Observables, clears and deletes run directly, and refresh does nothing.
 * requestNewMessageCount passes the account and an id stored in shared preferences to
 * fetchMessageCount.
 */
package in.fenravo.ui.message;

import com.orhanobut.logger.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.List;

public class MessageRepository implements MessageDataSource {

    private static MessageRepository instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public synchronized static MessageRepository getInstance() {
        if (instance == null) {
            instance = new MessageRepository();
        }
        return instance;
    }

    @Override
    public void clearMessages(int accountId, boolean isNotification) {
        App.getInstance().getSettings().deleteMessagesFromDB(accountId, isNotification);
    }

    @Override
    public Observable<List<Message2>> loadMessagesPage(int accountId, int lastMsgId) {
        return App.getInstance().getSettings()
                .fetchMessages(accountId, lastMsgId);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void deleteMessage(int id) {
        App.getInstance().getSettings().deleteOldMessages(id);
    }

    @Override
    public Observable<List<Message2>> loadCachedMessages(int accountId) {
        return App.getInstance().getSettings().fetchCachedMessages(accountId);
    }

    public Observable<MessageCount> requestNewMessageCount(int accountId) {
        // Reads last_msg_count_id from the fenravo_prefs file through the multi-process helper,
        // using 0 when nothing is stored.
        int lastMsgId = SharedPrefsUtils.getIntMultiProcess(
                App.getInstance().getApplicationContext(),
                "fenravo_prefs", "last_msg_count_id", 0);
        Logger.d("requestNewMessageCount lastMsgId: " + lastMsgId);
        return App.getInstance().getSettings().fetchMessageCount(accountId, lastMsgId);
    }
}
