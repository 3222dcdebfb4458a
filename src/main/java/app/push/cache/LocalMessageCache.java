package app.push.cache;

import app.model.MessageInfo;

import java.util.List;

public class LocalMessageCache {
    /**
     * Receives the list from PushManager.cacheMessages in reversed order, with every entry sharing
     * one create time.
     */
    public boolean saveMessages(List<MessageInfo> cached) {
        // Local caching is not implemented
        throw new NullPointerException();
    }
}
