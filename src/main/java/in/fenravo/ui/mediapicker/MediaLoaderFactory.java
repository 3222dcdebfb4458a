package in.fenravo.ui.mediapicker;

import android.content.Context;

/**
 * Picks the loader callbacks for a picker item type: 0 = images, 1 = videos, 2 = images and
 * videos together (gallery contribution). Any other type gets null.
 */
public class MediaLoaderFactory {

    public static MediaCursorCallbacks create(Context context, int itemType, LoadCallback callback) {
        switch (itemType) {
            case 0:
                return new ImagesLoader(context, callback);
            case 1:
                return new VideosLoader(context, callback);
            case 2:
                return new FilesLoader(context, callback);
            default:
                return null;
        }
    }
}
