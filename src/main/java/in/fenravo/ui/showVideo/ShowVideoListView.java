/*
 * Declares the list screen's callbacks on top of Playable: clearing, adding, setting, appending or
 * updating items at positions, a loading flag and the page size.
 */
package in.fenravo.ui.showVideo;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

public interface ShowVideoListView extends Playable {
    void clearItems();

    void addItem(FenravoItem footItem);

    void setItems(List<FenravoItem> currentItems);

    void updateItems(List<FenravoItem> currentItems, int[] positions, boolean isFooter);

    void setLoading(boolean loading);

    int getPageSize();

    void appendItems(List<FenravoItem> currentItems);
}
