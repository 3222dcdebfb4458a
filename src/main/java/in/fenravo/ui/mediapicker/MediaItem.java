/*
 * Holds one picker entry: file path, type (0 for image, 1 for video, as the loaders set it),
 * duration in milliseconds and DATE_ADDED in seconds.
 */
package in.fenravo.ui.mediapicker;

public class MediaItem {

    private String url;
    /**
     * Duration is a boxed Long left null for images. The adapter unboxes it only for type 1 items,
     * and every loader sets it on those.
     */
    private Long duration;
    private int type;
    /**
     * Only FilesLoader sets this; items from the other loaders keep 0.
     */
    private int addTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAddTime() {
        return addTime;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    @Override
    public String toString() {
        return "MediaItem{" +
                "url='" + url + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                ", addTime=" + addTime +
                '}';
    }
}
