/*
 * Holds one push message: its id, type, link, title, icon and body, all set together through the
 * constructor or one by one through setters. toString prints every field except icon.
 */
package in.fenravo.bean;

public class PushMessage extends BaseBean {
    @Override
    public String toString() {
        return "PushMessage{" +
                "id=" + id +
                ", msgType=" + msgType +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

    private long id;
    private int msgType;
    private String title;
    private String link;
    private String body;
    private String icon;

    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Arguments come in the order id, type, link, title, icon and body, which differs from the
     * field order above. Passing title and link the wrong way round compiles without error because
     * both are strings.
     */
    public PushMessage(long id, int msgType, String link, String title, String icon, String body) {
        this.id = id;
        this.msgType = msgType;
        this.link = link;
        this.title = title;
        this.icon = icon;
        this.body = body;
    }

}
