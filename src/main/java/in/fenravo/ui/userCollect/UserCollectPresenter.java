package in.fenravo.ui.userCollect;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

/**
 * Loads and deletes an account's collections for UserCollectView.
 */
public interface UserCollectPresenter extends Resettable {
    /**
     * 加载某个用户的收藏
     */
    void loadCollections(int accountId, int page, int pageSize);

    /**
     * 删除收藏的内容
     */
    void deleteItems(List<FenravoItem> selectedItems, int accountId);

    /**
     * action is the user action the row reports (the last argument of onItemAction).
     */
    void handleItemAction(FenravoItem fenravoItem, int action);

    void followAuthor(int authorId, boolean follow);
}
