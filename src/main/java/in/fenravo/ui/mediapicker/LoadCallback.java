/*
 * Receives the list of MediaItem objects that a loader builds in onLoadFinished.
 */
package in.fenravo.ui.mediapicker;

import java.util.List;

public interface LoadCallback {
    void onItemsLoaded(List<MediaItem> items);
}
