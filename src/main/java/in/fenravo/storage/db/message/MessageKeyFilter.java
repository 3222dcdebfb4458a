package in.fenravo.storage.db.message;

import in.fenravo.data.network.entity.Message2;

public class MessageKeyFilter extends c.f.a.d.e.a.a_2<Message2> {

    /**
     * Matches on message_id alone, which is read from getId().
     */
    @Override
    protected c.f.a.d.f.a_2 a(Message2 message) {
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("messages");
        query.a("message_id = ?");
        query.a(Integer.valueOf(message.getId()));
        return query.a();
    }
}
