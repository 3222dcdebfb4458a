package in.fenravo.ui.message;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.Message2;

import java.util.List;

/**
 * Contract for marking, paging, deleting and loading messages by id.
 */
public interface MessageDataSource extends Refreshable {

    void setMessageRead(int id, boolean isRead);

    Observable<List<Message2>> loadMessagesPage(int tabId, int offset);

    void deleteMessage(int id);

    Observable<List<Message2>> loadMessages(int messageId);
}
