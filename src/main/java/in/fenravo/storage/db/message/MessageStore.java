/*
 * Gives access to the messages table through a StorIOSQLite handle: a read wrapped in an rx
 * Observable, a bulk put, and deletes by message type, by an id bound, or of the whole table.
 * message_id is the key: it orders the read newest-id first and is the bound for
 * deleteOldMessages.
 */
package in.fenravo.storage.db.message;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.delete.PreparedDelete;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import rx.Subscriber;

import in.fenravo.data.network.entity.Message2;

import java.util.List;

public class MessageStore {
    private final StorIOSQLite database;

    public MessageStore(StorIOSQLite database){
        this.database = database;
    }

    /**
     * The query is deferred. Nothing touches the database until subscription. Each subscriber then
     * runs its own blocking read on the subscribing thread, receives one list and then completion.
     */
    public rx.Observable<List<Message2>> getMessages(
            final int accountId) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<Message2>>() {
            @Override
            public void call(Subscriber<? super List<Message2>> subscriber) {
                PreparedGetListOfObjects.Builder getBuilder = database.get().listOfObjects(Message2.class);
                Query.CompleteBuilder query = Query.builder().table("messages");
                // The query has no where clause, so it returns the whole table, highest message_id
                // first.
                query.orderBy("message_id desc");
                List<Message2> messages = getBuilder.withQuery(query.build()).prepare().executeAsBlocking();
                com.orhanobut.logger.Logger.d("getAllMessagesObservable messages : " + messages.size()+" accountId:"+accountId);
                subscriber.onNext(messages);
                subscriber.onCompleted();
            }
        });
    }

    public boolean saveMessages(List<Message2> list) {
        PutResults result = database.put().objects(list).prepare().executeAsBlocking();
        // Returns true only when every message was inserted or every message was updated. With 4
        // messages, 3 inserts plus 1 update gives false. An empty list returns true.
        if (result.numberOfInserts() == list.size() || result.numberOfUpdates() == list.size()) {
            return true;
        } else {
            return false;
        }
    }

    // Deletes all messages and returns the number of deleted rows.
    public int clear() {
        // The query has no where clause, so every message row is removed.
        return database.delete().byQuery(DeleteQuery.builder().table("messages").build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }

    // Deletes the messages of type 11, or all others, and returns the number of deleted rows.
    public int deleteMessages(boolean isAgree) {
        String where;
        // true removes the rows whose type is 11, and false removes the rows with any other
        // non-null type.
        if (isAgree) {
            where = " message_type=11 ";
        } else {
            where = "message_type!=11";
        }
        PreparedDelete.Builder deleteBuilder = database.delete();
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("messages");
        query.where(where);
        return deleteBuilder.byQuery(query.build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }

    // Deletes the messages up to the given id and returns the number of deleted rows.
    public int deleteOldMessages(int messageId) {
        PreparedDelete.Builder deleteBuilder = database.delete();
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("messages");
        // The bound is inclusive: deleteOldMessages(100) removes id 100 and every lower id.
        query.where(" message_id <= ? ");
        query.whereArgs(Integer.valueOf(messageId));
        return deleteBuilder.byQuery(query.build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }
}
