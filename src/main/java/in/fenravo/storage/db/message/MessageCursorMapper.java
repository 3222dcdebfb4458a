/*
 * Turns a row of the messages table into a Message2. It reads each column by the name that
 * MessageWriter writes it under. StorIO calls mapFromCursor once for each row on Message2 reads,
 * such as MessageStore.getMessages.
 */
package in.fenravo.storage.db.message;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.data.network.entity.Message2;

public class MessageCursorMapper extends DefaultGetResolver<Message2> {
    @Override
    public Message2 mapFromCursor(Cursor cursor) {
        Message2 message = new Message2();
        message.setId(cursor.getInt(cursor.getColumnIndex("message_id")));
        message.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
        message.setReferenceId(cursor.getInt(cursor.getColumnIndex("reference_id")));
        message.setFenravoId(cursor.getInt(cursor.getColumnIndex("fenravo_id")));
        message.setAccountId(cursor.getInt(cursor.getColumnIndex("account_id")));
        message.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
        message.setUserImage(cursor.getString(cursor.getColumnIndex("user_image")));
        message.setUserImageNew(cursor.getString(cursor.getColumnIndex("user_image_new")));
        message.setContent(cursor.getString(cursor.getColumnIndex("content")));
        message.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        message.setMediaPreviewUrl(cursor.getString(cursor.getColumnIndex("media_preview_url")));
        message.setLink(cursor.getString(cursor.getColumnIndex("link")));
        // create_time is stored in whole seconds, so it is read as int and multiplied by 1000L to
        // give milliseconds. The long literal makes the product long rather than int. For example,
        // a stored 1500000000 becomes 1500000000000.
        message.setCreateTime(1000L * cursor.getInt(cursor.getColumnIndex("create_time")));
        return message;
    }
}
