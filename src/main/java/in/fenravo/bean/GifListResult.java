package in.fenravo.bean;

import java.util.List;

/**
 * One emoji pack of Fenravo/config/gif/urls. The lists stay null when their keys are absent.
 */
public class GifListResult {
    private String name;
    private String icon;
    private int status;
    private List<Emoji> emojis;
    private List<String> gifUrlList;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getStatus() {
        return status;
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    public List<String> getGifUrlList() {
        return gifUrlList;
    }
}
