package in.fenravo.storage.db.message;

import c.f.a.d.e.c.g;

import f.i;

import in.fenravo.data.network.entity.Message2;

import java.util.List;

public class MessageStore {
    private final c.f.a.d.c_2 database;

    public MessageStore(c.f.a.d.c_2 database){
        this.database = database;
    }

    /**
     * The query runs inside call, so each subscription reads the table afresh. It emits one list,
     * highest message_id first, then completes.
     */
    public f.c_2<List<Message2>> observeMessages(
            final int accountId) {
        return f.c_2.a(new f.c_2.a_2<List<Message2>>() {
            @Override
            public void call(i<? super List<Message2>> subscriber) {
                c.f.a.d.e.b.d_2.a_2 getBuilder = database.b().a(Message2.class);
                c.f.a.d.f.c_2.c_3 query = c.f.a.d.f.c_2.j().a("messages");
                query.a("message_id desc");
                List<Message2> messages = getBuilder.a(query.a()).a().a();
                c.g.a.a_2.b("getAllMessagesObservable messages : " + messages.size()+" accountId:"+accountId);
                subscriber.onNext(messages);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * True only when one of the two counts on the save result equals list.size().
     */
    public boolean saveMessages(List<Message2> list) {
        g result = database.d().a(list).a().a();
        if (result.a() == list.size() || result.b() == list.size()) {
            return true;
        } else {
            return false;
        }
    }

    // Deletes all messages and returns the number of deleted rows.
    public int countMessages() {
        return database.a().a(c.f.a.d.f.a_2.d().a("messages").a()).a().a().b();
    }

    // Deletes the messages of type 11, or all others, and returns the number of deleted rows.
    public int countMessagesByType(boolean isAgree) {
        // SQL NULL is neither equal nor unequal to 11, so rows with a NULL message_type are
        // deleted by neither branch.
        String where;
        if (isAgree) {
            where = " message_type=11 ";
        } else {
            where = "message_type!=11";
        }
        c.f.a.d.e.a.d_2.a_2 deleteBuilder = database.a();
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("messages");
        query.a(where);
        return deleteBuilder.a(query.a()).a().a().b();
    }

    // Deletes the messages up to the given id and returns the number of deleted rows.
    public int countMessagesUpTo(int messageId) {
        c.f.a.d.e.a.d_2.a_2 deleteBuilder = database.a();
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("messages");
        // The bound is inclusive: messageId 100 also deletes the row whose id is 100.
        query.a(" message_id <= ? ");
        query.a(Integer.valueOf(messageId));
        return deleteBuilder.a(query.a()).a().a().b();
    }
}
