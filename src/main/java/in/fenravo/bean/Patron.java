/*
 * Read-only holder of the patron answer; nothing here writes its fields, so they stay null until
 * filled elsewhere.
 */
package in.fenravo.bean;

/**
 * Answer of fine-tools/calendar/patron for one name.
 */
public class Patron {
    private String title;
    private String message;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
