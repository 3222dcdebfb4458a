package in.fenravo.ui.showVideo;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

/**
 * Presenter for the video pager's list: the first items, more items, one item by id, and the ads
 * placed between them.
 */
public interface ShowVideoSharePresenter extends Resettable {
    void insertAdAfter(int position, int itemCount, boolean showCachedAd);

    void loadMoreItems(FenravoItem fenravoItem, String labelIds, int tabId);

    void initItems(FenravoItem fenravoItem, String labelIds, int tabId);

    void loadItemById(int accountId, int fenravoId);
}
