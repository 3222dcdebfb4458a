/*
 * Shows one label's items in a two-column staggered grid with pull-to-refresh and load-more.
 * Loading is handed to a LabelPresenterImpl built on attach over the shared LabelItemCache.
 * Arguments from newInstance supply the label, padding and tab index in onCreate, views are wired
 * in initViews, and the first load happens when the page becomes visible. The presenter reports
 * back through the LabelPageView callbacks, which append items, set status text, switch between
 * the grid and the empty layout, and replace the label. Refresh and load-more are gated on network
 * connectivity; when offline, the fragment ends the pending spinner and shows a toast.
 */
package in.fenravo.ui.label;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.FenravoHotFragment;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomStaggeredGridLayoutManager;
import in.fenravo.widget.RefreshHeaderView;
import in.fenravo.widget.SpacingItemDecoration;

import java.util.List;

public class FenravoBeautyFragment extends BaseContentFragment implements LabelPageView, LabelAdapter.OnLabelItemListener {

    private RecyclerView.OnScrollListener scrollListener;
    private XRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private LabelAdapter adapter;
    private FenravoHomeTab tab;
    private Label label;
    /**
     * Read from the arguments and applied as bottom padding through setViewPadding in initViews.
     */
    private boolean paddingBottom;
    /**
     * Typed as LabelListView, and in this class it is assigned only in onAttach, as a
     * LabelPresenterImpl.
     */
    private LabelListView presenter;
    /**
     * Read from the arguments. Value 6 enables the beauty prompt, value 1 allows a random refresh,
     * and the value also sets the adapter's display mode.
     */
    private int tabIndex;
    /**
     * Set by newInstance through a setter rather than stored in the arguments bundle.
     */
    private boolean refreshRandom = false;

    /**
     * Both flags are set by the presenter through setRefreshing and setLoadingMore. While either
     * is true, background taps do not refresh, and updateView and onLoadError return early.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;


    public FenravoBeautyFragment() {
        common.util.log.Logger.trace();
    }

    /**
     * The prompt appears only on tab index 6 and only while the stored flag is 0. The first button
     * stores 1 and the second stores 2, so neither choice shows the prompt on later visits.
     */
    private void showBeautyTabPrompt() {
        if (tabIndex != 6) {
            return;
        }
        int beautyPromptFlag = SharedPrefsUtils.getInt3(getContext(), "fenravo_prefs", "show_beauty_tab", 0);
        if (beautyPromptFlag == 0) {
            View promptLayout = contentView.findViewById(R.id.a7o);
            contentView.findViewById(R.id.a7w).setOnClickListener(v -> {
                //新增却不可见
                SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "show_beauty_tab", 1);
                promptLayout.setVisibility(View.GONE);

                //上报倾向
                presenter.praiseItem(new FenravoItem(), 27);
            });
            // This button does not hide the prompt. It rebuilds the parent's pager instead, and
            // the cast requires the parent to be an FenravoHotFragment.
            contentView.findViewById(R.id.a7n).setOnClickListener(v -> {
                SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "show_beauty_tab", 2);
                //新增可见
                presenter.praiseItem(new FenravoItem(), 28);
                ((FenravoHotFragment) getParentFragment()).initViewPager();
            });

            promptLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ee;
    }


    @Override
    protected void initViews() {

        // Tapping the page background refreshes, except before the list exists or while a refresh
        // or load-more is already running.
        contentView.setOnClickListener(v -> {
            if (!isAdded() || recyclerView == null) return;

            if (!isLoadingMore() && !isRefreshing()) {
                if (presenter != null) {
                    doRefresh();
                }
            }
        });
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.o8);
        emptyText = (TextView) contentView.findViewById(R.id.o6);

        recyclerView = (XRecyclerView) contentView.findViewById(R.id.o_);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }

            @Override
            public void onLoadMore() {
                if (isReady()) {
                    if (presenter != null)
                        presenter.pullUpItems(label.getLabelId(), true, tabIndex, 0);
                } else {
                    // When offline, load-more ends with a network hint in the footer, and release
                    // adds a toast.
                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
                    release();
                }
            }
        });

        setViewPadding(recyclerView, false, paddingBottom);
        // This must run after contentView is bound, because it looks up the prompt views inside
        // it.
        showBeautyTabPrompt();

        CustomStaggeredGridLayoutManager layoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LabelAdapter(getContext());
        adapter.setDisplayMode(tabIndex);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));

        // Item spacing is 1.5dp converted to pixels for the screen density, registered only under
        // config key 0.
        int spacing = CommonUtils.dpToPx(getContext(), 1.5f);
        SparseArray<SpacingItemDecoration.SpacingConfig> configMap = new SparseArray<>();
        configMap.put(0,
                new SpacingItemDecoration.SpacingConfig(spacing, spacing, false, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(configMap));
        // Views that scroll off are not kept in the item view cache, so returning items are bound
        // again by the adapter.
        recyclerView.setItemViewCacheSize(0);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Decorations are recomputed only when scrolling settles, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.invalidateItemDecorations();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setRefreshRandom(boolean refresh) {
        this.refreshRandom = refresh;
    }

    /**
     * Tab 1 with refreshRandom set loads a page from offset -1 through loadPageItems; every other
     * case pulls down from offset 0. When offline, it stops the refresh header and shows the
     * network toast.
     */
    public void doRefresh() {
        if(isReady()){
            if (presenter != null){
                Logger.d("doRefresh labelTab:" + tabIndex + " refreshRandom:" + refreshRandom);
                if(tabIndex == 1 && refreshRandom){
                    presenter.loadPageItems(label.getLabelId(), -1, true, tabIndex);
                }else{
                    presenter.pullDownItems(label.getLabelId(), true, tabIndex, 0);
                }
            }
        }else{
            recyclerView.refreshComplete();
            release();
        }

    }

    /**
     * Returns early until initViews has run, and changes each visibility only when it differs.
     */
    public void showContent() {
        // not ready
        if (recyclerView == null) {
            return;
        }
        if (emptyLayout.getVisibility() != View.GONE) {
            emptyLayout.setVisibility(View.GONE);
        }
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isRefreshing() {
        return refreshing;
    }


    /**
     * Jumps to the first item without animation, then refreshes; doRefresh performs its own
     * network check.
     */
    public void scrollToTop() {
        if (!isAdded() || presenter == null || recyclerView == null) {
            return;
        }

        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        manager.scrollToPositionWithOffset(0, 0);
        doRefresh();

    }

    public void showEmpty() {
        if (!isAdded() || recyclerView == null) return;

        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.fenravo_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Readiness here means network connectivity and nothing else.
     */
    @Override
    public boolean isReady() {
        if (!CommonUtils.isNetworkConnected(getContext())) {
            return false;
        }
        return true;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Label details are fetched only when the name, image or content is empty. Items are
        // requested on every visible event, after which the page is marked as loaded.
        if (visible && presenter != null) {
            if (TextUtils.isEmpty(label.getLabelName()) || TextUtils.isEmpty(label.getLabelImage()) || TextUtils.isEmpty(label.getLabelContent())) {
                presenter.subscribeLabel(label.getLabelId());
            }
            presenter.initItems(label.getLabelId(), true, tabIndex);
            setDataLoaded(true);
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public int getPageSize() {
        // Each page holds 20 items.
        return 20;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // When the detail screen opened with request 11001 returns with data, every item in the
        // grid is bound again.
        if (11001 == requestCode && data != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created once and reused across later attaches.
        if (presenter == null) {
            presenter = new LabelPresenterImpl(this, LabelItemCache.getInstance());
        }
        Logger.d(tab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            label = getArguments().getParcelable("fenravo_label");
            paddingBottom = getArguments().getBoolean("padding_bottom");
            tabIndex = getArguments().getInt("fenravo_tab");
            // This line requires a label in the arguments whenever arguments are present; the tab
            // is built from that label's name and id.
            tab = new FenravoHomeTab(label.getLabelName(), label.getLabelId());
            label.getStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener and clearing recyclerView makes later callbacks that check it for
        // null return early.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.destroy();
            recyclerView = null;
            contentView = null;
        }
    }

    @Override
    public int getTabIndex() {
        return tabIndex;
    }

    public FenravoHomeTab getTab() {
        if (tab == null) {
            // Used when onCreate found no arguments: a tab with the default name and id -1.
            tab = new FenravoHomeTab(getString(R.string.default_tab_name_for_u), -1);
        }
        return tab;
    }

    @Override
    public void release() {
        // The toast appears only while the fragment is attached and has a context; it is the
        // offline response to refresh and load-more.
        if (isAdded() && getContext() != null && isAdded()) {
            Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
        }
    }

    public static FenravoBeautyFragment newInstance(Label label, boolean paddingBottom, int index, boolean refreshRandom) {
        FenravoBeautyFragment fragment = new FenravoBeautyFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_label", label);
        args.putBoolean("padding_bottom", paddingBottom);
        args.putInt("fenravo_tab", index);
        fragment.setArguments(args);
        fragment.setRefreshRandom(refreshRandom);
        return fragment;
    }

    @Override
    public void setLoadingMore(boolean loading) {
        this.loadingMore = loading;
    }


    @Override
    public void showLoading() {
        emptyLayout.setVisibility(View.GONE);
        // With an empty adapter, this also ends any load-more footer state.
        if (recyclerView != null && adapter.getItemCount() == 0) {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onLoadError() {
        // Skipped while a refresh or load-more is in flight. Otherwise both spinners stop, and an
        // empty adapter switches the page to the empty layout.
        if (recyclerView == null || (adapter == null && !isAdded()) || isLoadingMore() || isRefreshing())
            return;
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setFollowState(boolean selected) {
        // The label is reloaded only when the follow state has been cleared.
        if (!selected && presenter != null) {
            presenter.loadLabel(label.getLabelId());
        }
    }

    public void updateFollow(int followed) {
        if (presenter != null) {
            presenter.followLabel(followed, label.getLabelId());
        }
    }

    @Override
    public void onItemClicked(int pos) {
        Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
        intent.putExtra("fenravo_tab", tabIndex);
        intent.putExtra("fenravo_tab_item", label.getLabelId());
        intent.putExtra("fenravo_index", pos);
        startActivityForResult(intent, 11001);
    }

    @Override
    public void onItemVoted(FenravoItem item) {
        presenter.praiseItem(item, 0);
    }

    @Override
    public void onLoadMoreSuccess(List<FenravoItem> fenravoItems, int count) {
        if (recyclerView == null || adapter == null || !isAdded()) return;

        // New items are appended. count fills the refresh_content_done format string.
        if (fenravoItems.size() > 0) {
            String format = getContext().getString(R.string.refresh_content_done);
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(format, count));
            adapter.appendItems(fenravoItems);
        } else {
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
        }
        // The footer is completed in both cases so that another load-more can start.
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onRefreshSuccess(List<FenravoItem> localItems, int count) {
        if (recyclerView == null || adapter == null || !isAdded()) return;

        // Refreshed items are appended to the adapter, not prepended. An empty result stops the
        // refresh header and turns off further load-more through setNoMore.
        if (localItems.size() > 0) {
            String format = getContext().getString(R.string.refresh_content_done);
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(format, count));
            adapter.appendItems(localItems);
        } else {
            recyclerView.refreshComplete();
        }
        if (localItems.size() <= 0) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onFollowResult(boolean success) {
        int msgId = success ? R.string.follow_success : R.string.follow_fail;
        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateItemState(FenravoItem fenravoItem, boolean updated) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public void updateView() {
        // not ready
        if (recyclerView == null || (adapter == null && !isAdded())) {
            return;
        }
        // The choice between the grid and the empty layout is made only when nothing is loading.
        if (isLoadingMore() || isRefreshing()) {
            return;
        }
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            showContent();
        }
    }

    @Override
    public void putItemsAtPositions(List<FenravoItem> fenravoItems, int[] positions, boolean updated) {
        // do nothing
        Logger.d("Do not process putFenravoItemsAtPosition");
    }

    @Override
    public void onLabelUpdated(Label label) {
        if (label != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof FenravoLabelDetailActivity) {
                ((FenravoLabelDetailActivity) activity).updateLabel(label);
            }
            this.label = label;
        }
    }

    /**
     * Unlike onLabelUpdated, this also asks the presenter to reload the label, using the previous
     * label when the new one is null.
     */
    @Override
    public void onLabelChanged(Label label) {
        if (label != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof FenravoLabelDetailActivity) {
                ((FenravoLabelDetailActivity) activity).updateLabel(label);
            }
            this.label = label;
        }
        if (presenter != null) {
            presenter.loadLabel(this.label.getLabelId());
        }
    }

    @Override
    public void onLabelItems(List<FenravoItem> fenravoItems) {
        // not ready
        if (recyclerView == null || adapter == null) {
            return;
        }
        // Ends the footer spinner first, then appends the items whether or not a refresh follows.
        recyclerView.loadMoreComplete();

        adapter.appendItems(fenravoItems);

        boolean isEmpty = fenravoItems.isEmpty();
        boolean needRefresh = false;
        if (!isEmpty) {
            // Only the first item's age is checked. If its createTime is 90 minutes old, the
            // interval is 5,400,000 ms, which exceeds 3,600,000, so a refresh is triggered.
            long updateInterval = (System.currentTimeMillis() - fenravoItems.get(0).createTime);
            Logger.d("putLocalFenravoItems, updateInterval:" + updateInterval);
            // refresh when the local data is older than an hour
            if (isReady() && updateInterval > 60 * 60 * 1000) {
                // Pull-to-refresh is turned on only in the stale case; the empty case refreshes
                // without changing it.
                recyclerView.setPullRefreshEnabled(true);
                needRefresh = true;
            }
        } else {
            // An empty list triggers a refresh even without network, since isReady is not checked
            // on this path.
            needRefresh = true;
        }

        Logger.e("putLocalFenravoItems, needRefesh:" + needRefresh + ", size:" + fenravoItems.size());
        if (needRefresh && recyclerView != null) {
            recyclerView.refresh();
        }
    }
}
