package in.fenravo.bean;

/**
 * One row of the recommends table. The four fields carry the columns: type recommend_type,
 * fenravoId fenravo_id, tabId tab_id, expireTime valid_time (seconds since the epoch). setLeft,
 * setTop, setRight and setBottom write the same four fields as setType, setFenravoId, setTabId and
 * setExpireTime.
 */
public class Stats {
    private int type;
    private int fenravoId;
    private int tabId;
    private int expireTime;

    public int getType() {
        return type;
    }

    public void setLeft(int left) {
        this.type = left;
    }

    public int getFenravoId() {
        return fenravoId;
    }

    public void setTop(int top) {
        this.fenravoId = top;
    }

    public int getTabId() {
        return tabId;
    }

    public void setRight(int right) {
        this.tabId = right;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setBottom(int bottom) {
        this.expireTime = bottom;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFenravoId(int fenravoId) {
        this.fenravoId = fenravoId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }
}
