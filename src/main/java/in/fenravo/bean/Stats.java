package in.fenravo.bean;

/**
 * One row of the recommends table. The four fields carry the columns: left recommend_type, top
 * fenravo_id, right tab_id, bottom valid_time (seconds since the epoch). setType, setFenravoId,
 * setTabId and setExpireTime write the same four fields.
 */
public class Stats {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setType(int type) {
        this.left = type;
    }

    public void setFenravoId(int fenravoId) {
        this.top = fenravoId;
    }

    public void setTabId(int tabId) {
        this.right = tabId;
    }

    public void setExpireTime(int expireTime) {
        this.bottom = expireTime;
    }
}
