package in.fenravo.storage.db.message;

import android.content.ContentValues;

import c.f.a.d.f.e_2;

import in.fenravo.data.network.entity.Message2;

/**
 * Writes a Message2 to the messages table; c() matches rows on message_id, the key the other
 * message queries use.
 */
public class MessageWriter extends c.f.a.d.e.c.a_2<Message2> {

    @Override
    protected c.f.a.d.f.b_2 b(Message2 message) {
        return c.f.a.d.f.b_2.c().a("messages").a();
    }

    @Override
    protected ContentValues a(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("message_id", message.getId());
        values.put("message_type", message.getMessageType());
        values.put("reference_id", message.getReferenceId());
        values.put("fenravo_id", message.getFenravoId());
        values.put("account_id", message.getAccountId());
        values.put("nick_name", message.getNickname());
        values.put("user_image", message.getImageUrl());
        values.put("user_image_new", message.getUserImageNew());
        values.put("content", message.getContent());
        values.put("summary", message.getSummary());
        values.put("media_preview_url", message.getMediaPreviewUrl());
        values.put("link", message.getLink());
        // Milliseconds become whole seconds, dropping the remainder: 1,500,000,000,999 ms is
        // stored as 1,500,000,000 and read back as 1,500,000,000,000 ms.
        values.put("create_time", message.getCreateTime() / 1000);
        return values;
    }

    @Override
    protected e_2 c(Message2 message) {
        e_2.c_2 query = e_2.d().a("messages");
        query.a("message_id = ?");
        query.a(Integer.valueOf(message.getId()));
        return query.a();
    }
}
