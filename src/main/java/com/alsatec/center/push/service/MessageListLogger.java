/*
 * Rx map function that logs a list's size through MessageModel and passes the same list on; one
 * shared instance serves all callers.
 */
package com.alsatec.center.push.service;

import rx.functions.Func1;

import java.util.List;

public final class MessageListLogger<T> implements Func1<List<T>, List<T>> {
    public static final MessageListLogger INSTANCE = new MessageListLogger();

    private MessageListLogger() {
    }

    @Override
    public final List<T> call(List<T> list) {
        return MessageModel.logConfigRequest(list);
    }
}
