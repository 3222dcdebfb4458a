package in.fenravo.ui.home;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FileItem;

import java.util.List;

/**
 * Tab-level feed view that extends Playable. insertItems takes the same arguments as
 * HomeFeedAdapter.insertItemsAt.
 */
public interface HomeTabView extends Playable {

    void showItem(FenravoItem freshItem, int targetPosition);

    void markItemsRead(List<Integer> selection, int selectionType);

    void showList();

    void showItems(List<FenravoItem> freshItems);

    FenravoHomeTab getHomeTab();

    int getTabPosition();

    void onRefreshStart();

    void showItemWithState(FenravoItem targetItem, int position, boolean state);

    void updateTabState(int position, boolean isChecked, int targetCount);

    int getScrollOffset();

    void setRefreshing(boolean refreshing);

    void showLoadError();

    void showEmptyState();

    void setLoadingMore(boolean show);

    void setSwipeEnabled(boolean enabled);

    void showTopics(List<FileItem> list);

    void showItemsAt(List<FenravoItem> items, int position);

    void insertItems(List<FenravoItem> items, int[] positions, boolean checkDuplicate);

    void showMoreItems(List<FenravoItem> freshItems, int targetCount);
}
