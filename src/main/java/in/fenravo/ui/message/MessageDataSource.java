/*
 * Implemented by MessageRepository. Page and cache loads return rx Observables of Message2 lists,
 * while clear and delete return nothing; refresh comes from Refreshable.
 */
package in.fenravo.ui.message;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.Message2;

import java.util.List;

/**
 * Contract for clearing, paging, deleting and loading messages.
 */
public interface MessageDataSource extends Refreshable {

    void clearMessages(int accountId, boolean isNotification);

    Observable<List<Message2>> loadMessagesPage(int accountId, int lastMsgId);

    void deleteMessage(int id);

    Observable<List<Message2>> loadCachedMessages(int accountId);
}
