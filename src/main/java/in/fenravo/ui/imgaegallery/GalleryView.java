/*
 * Declares what the gallery presenter needs from its screen: loading state, page size, showing
 * pages or cached lists, placing items at given positions and reverting follow state.
 */
package in.fenravo.ui.imgaegallery;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

public interface GalleryView extends Playable {

    void refreshContent();



    void updateFollowState(FenravoItem item, int code, boolean follow);

    void putLocalItems(List<FenravoItem> localItems);

    void putItemsAtPositions(List<FenravoItem> fenravoItemList, int[] positions, boolean updated);

    void setLoading(boolean loading);

    int getPageSize();

    void showDetailItems(List<FenravoItem> fenravoItemList);
}
