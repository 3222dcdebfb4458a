/*
 * Maps a Message2 onto the messages table for StorIO puts. mapToUpdateQuery finds an existing row
 * by message_id, mapToInsertQuery names the table for a new row, and mapToContentValues supplies
 * the column values for either write. The column names are the ones MessageCursorMapper reads, so
 * adding a column means changing both classes.
 */
package in.fenravo.storage.db.message;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.data.network.entity.Message2;

/**
 * Writes a Message2 to the messages table; mapToUpdateQuery() matches rows on message_id, the key
 * the other message queries use.
 */
public class MessageWriter extends DefaultPutResolver<Message2> {

    @Override
    protected InsertQuery mapToInsertQuery(Message2 message) {
        return InsertQuery.builder().table("messages").build();
    }

    @Override
    protected ContentValues mapToContentValues(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("message_id", message.getId());
        values.put("message_type", message.getMessageType());
        values.put("reference_id", message.getReferenceId());
        values.put("fenravo_id", message.getFenravoId());
        values.put("account_id", message.getAccountId());
        values.put("nick_name", message.getNickname());
        // The user_image column is filled from getImageUrl(), and the cursor mapper returns it
        // through setUserImage().
        values.put("user_image", message.getImageUrl());
        values.put("user_image_new", message.getUserImageNew());
        values.put("content", message.getContent());
        values.put("summary", message.getSummary());
        values.put("media_preview_url", message.getMediaPreviewUrl());
        values.put("link", message.getLink());
        // Integer division turns milliseconds into whole seconds, so 1500000000999 is stored as
        // 1500000000. The sub-second part does not survive a save and reload.
        values.put("create_time", message.getCreateTime() / 1000);
        return values;
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(Message2 message) {
        UpdateQuery.CompleteBuilder query = UpdateQuery.builder().table("messages");
        query.where("message_id = ?");
        query.whereArgs(Integer.valueOf(message.getId()));
        return query.build();
    }
}
