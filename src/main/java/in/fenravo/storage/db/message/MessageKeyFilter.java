/*
 * Supplies the delete query StorIO runs when a Message2 object is deleted. It removes the messages
 * rows whose message_id equals that object's id.
 */
package in.fenravo.storage.db.message;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import in.fenravo.data.network.entity.Message2;

public class MessageKeyFilter extends DefaultDeleteResolver<Message2> {

    @Override
    protected DeleteQuery mapToDeleteQuery(Message2 message) {
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("messages");
        query.where("message_id = ?");
        query.whereArgs(Integer.valueOf(message.getId()));
        return query.build();
    }
}
