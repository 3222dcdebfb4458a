package in.fenravo.bpg;

/**
 * The fields of a BPG file header as read by BpgHeaderParser. status tells whether the rest can
 * be trusted: anything but STATUS_OK leaves the remaining fields at what was read so far.
 */
public class BpgHeader {

    public static final int STATUS_OK = 0;
    /** The data is not a BPG file, or a header field holds a value the format does not allow. */
    public static final int STATUS_FORMAT_ERROR = 1;
    /** The data ends inside the header. */
    public static final int STATUS_TRUNCATED = 2;

    /** Pixel formats: 0 grayscale, 1 4:2:0, 2 4:2:2, 3 4:4:4, 4 4:2:0 and 5 4:2:2 (video chroma position). */
    public static final int FORMAT_GRAYSCALE = 0;
    public static final int FORMAT_MAX = 5;

    /** Extension tag of the animation control data (loop count and frame period). */
    static final int EXTENSION_ANIMATION_CONTROL = 5;

    int status = STATUS_OK;
    int format;
    boolean alpha;
    int bitDepth;
    int colorSpace;
    boolean extensionPresent;
    boolean limitedRange;
    boolean animation;
    int width;
    int height;
    /** Length of the picture data; 0 means it runs to the end of the file. */
    int pictureDataLength;
    /** Offset of the picture data from the start of the file. */
    int headerLength;
    /** 0 plays an animation forever. */
    int loopCount;
    int framePeriodNum;
    int framePeriodDen;

    public int getStatus() {
        return status;
    }

    public boolean isValid() {
        return status == STATUS_OK;
    }

    public int getFormat() {
        return format;
    }

    public boolean hasAlpha() {
        return alpha;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public boolean isAnimation() {
        return animation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPictureDataLength() {
        return pictureDataLength;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public int getLoopCount() {
        return loopCount;
    }

    /**
     * Display time of one frame period in milliseconds, 0 when the file carries no animation
     * control data.
     */
    public int getFrameDelay() {
        if (framePeriodDen == 0) {
            return 0;
        }
        return (int) (1000L * framePeriodNum / framePeriodDen);
    }
}
