package in.fenravo.bean;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

/**
 * A saved media file and its type: 2 image, 3 gif, 5 video, as in the post types.
 */
public class MediaFile {
    private File file;
    private String filePath;
    private int mediaType;

    public static MediaFile fromFile(File file) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.file = file;
        mediaFile.filePath = file.getAbsolutePath();
        mediaFile.mediaType = resolveMediaType(mediaFile.filePath, 0);
        return mediaFile;
    }

    /**
     * The type by the file name's extension; defaultType when the path is null or the extension
     * is not known.
     */
    public static int resolveMediaType(String path, int defaultType) {
        if (path == null) {
            return defaultType;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return defaultType;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "gif":
                return 3;
            case "jpg":
            case "jpeg":
            case "png":
            case "webp":
            case "bmp":
                return 2;
            case "mp4":
            case "3gp":
            case "mkv":
            case "webm":
            case "mov":
            case "avi":
                return 5;
            default:
                return defaultType;
        }
    }

    /**
     * Width and height of a video file, or null when they cannot be read.
     */
    public static int[] getVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width == null || height == null) {
                return null;
            }
            return new int[]{Integer.parseInt(width), Integer.parseInt(height)};
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public File getFile() {
        return file;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMediaType() {
        return mediaType;
    }
}
