package in.fenravo.bean;

import java.util.Objects;

/**
 * A local media file of the status saver. position and total hold the image width and height.
 * Two items are equal when their paths are.
 */
public class FileItem {
    private String path;
    private int position;
    private int total;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileItem)) return false;
        return Objects.equals(path, ((FileItem) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
