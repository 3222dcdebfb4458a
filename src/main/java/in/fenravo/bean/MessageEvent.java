/*
 * Carries one event between screens: a text message fixed at construction, a settable id, and a
 * payload in the public obj and count fields, which receivers may read directly or through getObj.
 */
package in.fenravo.bean;

/**
 * EventBus message between screens. messageId tells the receivers what happened; obj and count
 * carry its payload.
 */
public class MessageEvent {
    public Object obj;
    public int count;
    private final String message;
    private int messageId;

    public MessageEvent(String message) {
        this.message = message;
    }

    /**
     * The message is left empty, so the id is the only signal; obj and count stay null and 0 until
     * set.
     */
    public static MessageEvent withId(int messageId) {
        MessageEvent event = new MessageEvent("");
        event.messageId = messageId;
        return event;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "message='" + message + '\'' +
                ", messageId=" + messageId +
                ", obj=" + obj +
                ", count=" + count +
                '}';
    }
}
