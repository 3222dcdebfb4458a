/*
 * Fills a two-column vertical staggered grid of recommended items for one home tab by giving the
 * abstract recommend fragment its own adapter, layout manager and spacing. The presenter pushes
 * results through the show methods. showItems prepends cached items and starts a refresh unless
 * the first item is under an hour old. showMoreItems appends loaded items, sets the refresh hint
 * and saves the recommend type. Clicks open the video screen, and votes go back to the presenter.
 */
package in.fenravo.ui.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateUtils;
import android.util.SparseArray;

import common.util.log.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.label.LabelAdapter;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomStaggeredGridLayoutManager;
import in.fenravo.widget.SpacingItemDecoration;

import java.util.List;

public class FenravoVideoRecommendFragment
        extends AbstractRecommendFragment<FenravoItemAdapter, CustomStaggeredGridLayoutManager>
        implements LabelAdapter.OnLabelItemListener {

    /**
     * The tab is stored under "fenravo_tab" in the arguments so it is kept when the system
     * recreates the fragment, and it is also set on the new instance at once.
     */
    public static FenravoVideoRecommendFragment newInstance(FenravoHomeTab tab) {
        FenravoVideoRecommendFragment fragment = new FenravoVideoRecommendFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        fragment.setTab(tab);
        return fragment;
    }



    @Override
    RecyclerView.ItemDecoration createItemDecoration() {
        int offset = CommonUtils.dpToPx(getContext(), 1.5f);

        // Only key 0 gets a spacing config, built from 1.5 dp converted to pixels.
        final SparseArray<SpacingItemDecoration.SpacingConfig> spanSpacingConfig = new SparseArray<>();
        spanSpacingConfig.put(0, new SpacingItemDecoration.SpacingConfig(
                offset, offset, false, false));

        return new SpacingItemDecoration(spanSpacingConfig);
    }

    @Override
    public void onItemClicked(int pos) {
        Logger.debug("onItemClick "+pos);
        FenravoItem item = adapter.getItem(pos);
        // A null item skips opening the video screen.
        if(item != null) {
            ShowVideoActivity.start(this, item, 2, 0);
        }
    }


    @Override
    public void onRcmdConfigUpdated() {
    }

    @Override
    CustomStaggeredGridLayoutManager createLayoutManager() {
        // Two spans laid out vertically, which is why findFirstVisiblePosition receives one
        // position per span.
        return new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    FenravoItemAdapter createAdapter() {
        FenravoItemAdapter adapter = new FenravoItemAdapter(getContext());
        // The fragment registers itself so adapter callbacks such as onItemClicked reach it.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected int findFirstVisiblePosition(CustomStaggeredGridLayoutManager layoutManager) {
        // Staggered grids report a first visible position for each span; the first span's value is
        // used, and -1 is returned when the array is empty.
        int positions[] = layoutManager.findFirstVisibleItemPositions(null);
        return (positions.length >= 1) ? positions[0] : -1;
    }

    @Override
    public void showItem(FenravoItem fenravoItem, int position) {

    }

    @Override
    public void showItems(List<FenravoItem> items) {
        // Calls that arrive after the list view or adapter is gone are dropped.
        if(recyclerView == null || adapter == null) {
            return;
        }

        // The running pull-to-refresh ends before the list changes.
        recyclerView.refreshComplete();
        adapter.prependItems(items);

        // An empty list keeps needRefresh true, so an empty cache always triggers a refresh and
        // leaves needInitData unchanged.
        boolean needRefresh = true;
        if (!items.isEmpty()) {
            final FenravoItem item = items.get(0);
            // Only the first item's age counts: 3,600,001 ms exceeds DateUtils.HOUR_IN_MILLIS =
            // 3,600,000, so it triggers a refresh.
            long updateInterval = System.currentTimeMillis() - item.createTime;
            Logger.debug("putLocalFenravoItems, updateInterval:" + updateInterval);

            needRefresh = updateInterval > DateUtils.HOUR_IN_MILLIS; // no refresh if last update is within 1 hour
            // needInitData is cleared only when cached items were shown.
            needInitData = false;
        }

        if (needRefresh && recyclerView != null) {
            recyclerView.refresh();
        }
    }

    @Override
    public void showItemsAt(List<FenravoItem> items, int loadedCount) {
        // Unlike showItems, this also drops results once the fragment is no longer added, and an
        // empty list only ends the refresh.
        if(recyclerView == null || adapter == null || !isAdded()) {
            return;
        }

        recyclerView.refreshComplete();
        if (!items.isEmpty()) {
            adapter.prependItems(items);
        }

    }

    @Override
    public void insertItems(List<FenravoItem> items, int[] positions, boolean inTab) {
    }

    @Override
    public void showMoreItems(List<FenravoItem> items, int newOnes) {
        if(recyclerView == null || adapter == null || !isAdded()) {
            return;
        }

        if (!items.isEmpty()) {
            // The string is a format filled with newOnes, so with 5 new items the hint shows 5 in
            // its place.
            String refreshedHint = getContext().getString(R.string.refresh_content_done);
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(refreshedHint, newOnes));
            adapter.appendItems(items);
            // The first non-empty page switches recommendType from 0 to 1 and saves it in the
            // fenravo_prefs store under a key that ends with the tab id.
            if(recommendType == 0) {
                recommendType = 1;
                SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "recommend_type_for_tab"+tab.tabId, recommendType);
            }
            // The scroll position is reset to -1 before reportScrolledItem runs against the longer
            // list.
            scrollPosition = -1;
            reportScrolledItem();
        } else {
            // An empty page changes only the refresh status text and appends nothing.
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
        }
    }

    @Override
    public void showLoadError() {

    }

    @Override
    public void onItemVoted(FenravoItem item) {
        // Votes go to the presenter as user action 0.
        presenter.sendUserAction(item, 0);

    }

    @Override @SuppressWarnings("SuspiciousMethodCalls")
    protected FenravoItem getItemAt(FenravoItemAdapter adapter, int position) {
        // Looks the item up by position, the same way onItemClicked does.
        return adapter.getItem(position);
    }
}
