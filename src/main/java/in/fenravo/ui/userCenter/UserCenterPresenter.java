package in.fenravo.ui.userCenter;

import in.fenravo.base.BasePresenter;
import in.fenravo.bean.FenravoItem;

import java.util.List;

/**
 * Contract for the user center page; authorId on each call selects whose items are loaded or
 * changed.
 */
public interface UserCenterPresenter extends BasePresenter {
    void insertItems(final List<FenravoItem> removedItems, int authorId);

    void refreshAuthor(int authorId);

    void deleteItem(FenravoItem item, int
            position);

    void insertItem(int position, FenravoItem item);


    void updateItemState(int position, int status, boolean approved);

    void loadAuthorPage(int authorId);

    void loadPage(int pageIndex, int itemIndex, int authorId);
}
