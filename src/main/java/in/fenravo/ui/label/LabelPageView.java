package in.fenravo.ui.label;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;

import java.util.List;

/**
 * Contract for a label page. The total passed to onRefreshSuccess and onLoadMoreSuccess is the
 * number of content items before ads were added.
 */
public interface LabelPageView extends Playable {
    int getPageSize();

    void onRefreshSuccess(final List<FenravoItem> fenravoItems, int total);

    void onLoadMoreSuccess(final List<FenravoItem> fenravoItems, int total);

    void onLabelItems(List<FenravoItem> fenravoItems);

    void onLabelChanged(Label label);

    void onLabelUpdated(Label label);

    void showLoading();

    void onLoadError();

    void updateView();

    void setFollowState(boolean synced);

    void setLoadingMore(boolean loadingMore);

    void setRefreshing(boolean refreshing);

    void onFollowResult(boolean success);

    void updateItemState(FenravoItem item, boolean flag);

    void putItemsAtPositions(List<FenravoItem> fenravoItems, int[] positions, boolean isAd);

    int getTabIndex();
}
