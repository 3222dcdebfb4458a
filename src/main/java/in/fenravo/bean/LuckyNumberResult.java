/*
 * Read-only holder of the lucky-number answer; nothing here writes its three fields, so each keeps
 * its default until filled elsewhere.
 */
package in.fenravo.bean;

/**
 * Answer of fine-tools/calendar/luckynum for one birthday.
 */
public class LuckyNumberResult {
    private int number;
    private String result;
    private String imageUrl;

    public int getNumber() {
        return number;
    }

    public String getResult() {
        return result;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
