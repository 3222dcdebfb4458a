/*
 * Lets the presenter push items into the list and report load state or errors without knowing the
 * widget. The list may be filled from cache, extended at either end or patched at given indices.
 */
package in.fenravo.ui.city;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

/**
 * Callbacks the presenter uses to drive the city list. FenravoCityFragment reports 20 from
 * getPageSize.
 */
public interface CityView extends Playable {

    int getItemCount();

    void showContent();

    void refreshItemLike(FenravoItem item, boolean alreadyFavorite);

    void showCachedItems(List<FenravoItem> items);

    void appendItems(List<FenravoItem> items, int page);

    void applyItemUpdates(List<FenravoItem> updatedFenravoItemList, int[] indices, boolean report);

    void setLoading(boolean loading);

    void showLoadError();

    void prependItems(List<FenravoItem> items, int page);

    void hideLoading();

    void setRequesting(boolean requesting);

    int getPageSize();
}
