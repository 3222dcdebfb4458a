package in.fenravo.bean;

/**
 * The param JSON of a video post; duration is text like "00:01:23.45".
 */
public class VideoParams {
    private String duration;

    public String getDuration() {
        return duration;
    }
}
