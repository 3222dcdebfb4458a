/*
 * Screen callbacks the user center presenter drives: loading and refresh state, account and follow
 * stats, edit mode, item list changes and delete results. Rows can be replaced, appended page by
 * page or inserted at positions.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.base.BaseView;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.StatusResult;

import java.util.List;

public interface UserCenterView2 extends BaseView {


    void showLoading(boolean pullToRefresh);

    void onRefreshComplete();


    void showAccount(Account account);

    void showUserStats(StatusResult stats);


    void setEditMode(boolean editMode);

    void updateItem(FenravoItem fenravoItem, boolean success);

    void showEmpty();

    void showDeleteResult(boolean success);

    /**
     * Lets the presenter read how many rows are currently shown, for example to place inserts.
     */
    int getItemCount();

    void removeItems(List<FenravoItem> items);

    void showItems(List<FenravoItem> data);

    /**
     * firstPage is passed through for the view to decide whether to replace existing rows.
     */
    void showItemsAt(List<FenravoItem> items, int fetchedCount, boolean firstPage);

    /**
     * Takes the same arguments, in the same order, as FenravoItemAdapter.insertItems.
     */
    void showInsertedItems(List<FenravoItem> items, int[] insertPositions, boolean isDuplicateRemove);
}
