/*
 * Declares gallery presenter actions: loading item pages after a current item, loading more
 * through the cache, and following an item.
 */
package in.fenravo.ui.imgaegallery;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface GalleryPresenter extends Resettable {


    void loadDetailItems(FenravoItem currentItem, String from, int labelId);

    void loadMoreItems(FenravoItem currentItem, String from, int labelId);

    void followItem(FenravoItem item, int pos);
}
