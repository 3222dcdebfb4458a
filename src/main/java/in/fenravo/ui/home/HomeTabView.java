/*
 * Declares what a presenter can ask of one home tab screen: show or insert items, report request,
 * action, reward and follow results, toggle refreshing and swipe, show empty and error states, and
 * read back the tab, page size and item count. It extends Playable, so the same view also takes
 * the calls declared there.
 */
package in.fenravo.ui.home;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FileItem;

import java.util.List;

public interface HomeTabView extends Playable {

    void showItem(FenravoItem freshItem, int targetPosition);

    void onRecommendIdsLoaded(List<Integer> ids, int recommendType);

    void showList();

    void showItems(List<FenravoItem> freshItems);

    FenravoHomeTab getHomeTab();

    int getPageSize();

    void onRequestCompleted();

    void showActionResult(FenravoItem item, int action, boolean success);

    void showRewardResult(int actionType, boolean success, int points);

    int getListItemCount();

    void setRefreshing(boolean refreshing);

    void showLoadError();

    void showEmptyState();

    void showFollowResult(boolean success);

    void setSwipeEnabled(boolean enabled);

    void showTopics(List<FileItem> list);

    void showItemsAt(List<FenravoItem> items, int loadedCount);

    /**
     * Its parameters match HomeFeedAdapter.insertItemsAt.
     */
    void insertItems(List<FenravoItem> items, int[] positions, boolean checkDuplicate);

    void showMoreItems(List<FenravoItem> freshItems, int loadedCount);
}
