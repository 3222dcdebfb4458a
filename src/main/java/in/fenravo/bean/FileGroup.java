package in.fenravo.bean;

import java.util.List;

/**
 * A titled group of local files shown as one section of the home feed.
 */
public class FileGroup {
    private final int icon;
    private final String name;
    private final List<FileItem> items;

    public FileGroup(int icon, String name, List<FileItem> items) {
        this.icon = icon;
        this.name = name;
        this.items = items;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public List<FileItem> getItems() {
        return items;
    }
}
