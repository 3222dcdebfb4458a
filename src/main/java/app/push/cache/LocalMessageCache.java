/*
 * Appends each saved batch of messages to one in-memory list, locking on the list so concurrent
 * saves do not interleave.
 */
package app.push.cache;

import app.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalMessageCache {
    private final List<MessageInfo> messages = new ArrayList<MessageInfo>();

    public boolean saveMessages(List<MessageInfo> cached) {
        // Kept in memory for this process.
        synchronized (messages) {
            return messages.addAll(cached);
        }
    }
}
