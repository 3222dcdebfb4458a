/*
 * Shows one city's feed in a list with pull-to-refresh and load-more, and implements CityView so
 * that a CityPresenter2 can drive it. onAttach builds the presenter over the shared
 * CityDataRepository, onCreate reads the city name and id from the arguments, and onCreateView
 * inflates the layout, wires up the list and calls loadInitial. Pull-to-refresh and load-more
 * check the network first; when it is down, they end the gesture and show a toast instead of
 * calling the presenter. Taps on rows, media and authors open detail, video, card or user-center
 * screens, and row actions go back to the presenter through updateItemState.
 */
package in.fenravo.ui.city;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoItemLayout;

import java.util.List;

public class FenravoCityFragment extends BaseFragment implements CityView,HomeItemListener {
    /**
     * One busy flag is written by both setLoading and setRequesting and read by both isLoadingMore
     * and isRefreshing. While it is true, showContent and showLoadError do nothing.
     */
    private boolean loadingFlag = false;
    private int pendingPosition = 0;
    private TextView emptyView; //没数据
    private ViewGroup rootView;
    private XRecyclerView recyclerView;
    private CityPresenter presenter;
    private HomeFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView.OnChildAttachStateChangeListener attachListener;
    private String city;
    private int cityId;
    /**
     * With a network connection the presenter reloads; without one, the pull-down spinner stops
     * and release shows the no-network toast. A null presenter, as after onDetach, makes a
     * connected refresh do nothing.
     */
    private void refreshData() {
        if (isReady()) {
            if (presenter != null) {
                presenter.refresh(city,cityId);
            }
        } else {
            recyclerView.refreshComplete();
            release();
        }
    }
    /**
     * Reuses the presenter built in onAttach when there is one, so loadInitial runs every time the
     * view is created, including when it is recreated.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new CityPresenter2(this,CityDataRepository.getInstance());
        }
        presenter.loadInitial(city,cityId);

    }
    private void loadMoreData() {//加载更多
        if (presenter != null) {
            presenter.loadMore(city,cityId);
        }

    }
    public void showList() {


        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Needs rootView to be inflated first. It builds the list, its listeners and the adapter
     * before initPresenter runs, so presenter callbacks find recyclerView and adapter in place.
     */
    public void initViews() {
        EventReporter.reportStarClick(this.getContext());
        FenravoHelper.canLoadMultiFramePreview(getContext());



        recyclerView = (XRecyclerView) rootView.findViewById(R.id.o_);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
            @Override
            public void onLoadMore() {
                if (isReady()) {
                    loadMoreData();
                } else {
                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
                    release();
                }
            }

        });
        setViewPadding(recyclerView,false,true);
        layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //为recyclerview添加滚动监听事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = new HomeFeedAdapter();
        adapter.setItemListener(this);
        // Rows are selectable only if the fragment is visible to the user at the moment the views
        // are built.
        adapter.setSelectable(getUserVisibleHint());
        adapter.setEditable(false);
        adapter.setInlineActions(true);
        // The adapter is tagged with tab id -101, the same value onMultiPhotoClick passes, while
        // the detail and video screens receive -113.
        adapter.setTabId(-101);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.ej)));

        emptyView = (TextView) rootView.findViewById(R.id.o5);
        // Rows that implement ItemCallback get onAttachedToList when attached and
        // onDetachedFromList(true) when detached.
        attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (view instanceof ItemCallback) {
                    ((ItemCallback) view).onAttachedToList();
                }
            }
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view instanceof ItemCallback) {
                    ((ItemCallback) view).onDetachedFromList(true);
                }
            }
        };
        // View types 3 and 5 keep no recycled views, so each such row is inflated fresh rather
        // than reused.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
        // onDestroy removes this same listener before it destroys the list.
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public boolean isLoadingMore() {
        return loadingFlag;
    }

    public boolean isRefreshing() {
        return loadingFlag;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    //判断网络是否连接
    @Override
    public boolean isReady() {
        // Being ready means the network is connected, so every network check in this fragment
        // comes down to this call.
        return CommonUtils.isNetworkConnected(getContext());
    }
    @Override
    public int getItemCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }//获取当前适配器的数量
    @Override
    public int getPageSize() {
        return 20;
    }
    @Override
    public void onAttach(Context context) {
        // Each attach resets any old presenter and builds a new one bound to this view, so
        // initPresenter normally reuses the one built here.
        super.onAttach(context);
        //首先判断p层的数据是否有值，如果有，先把资源重置重新初始化一个
        if (presenter != null) {
            presenter.reset();
        }
        presenter = new CityPresenter2(this,CityDataRepository.getInstance());
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without arguments, city and cityId keep the values set through newInstance's setters, or
        // null and 0 otherwise.
        if(getArguments() != null) {
            city = getArguments().getString("fenravo_city");
            cityId = getArguments().getInt("fenravo_id");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // The view is inflated with attachToRoot false so the fragment manager can attach it.
        // initViews runs before initPresenter so the list and adapter exist when loading starts.
        rootView = (ViewGroup) inflater.inflate(R.layout.ea, container, false);
        initViews();
        initPresenter();

        return rootView;
    }
    @Override
    public void prepare() {

    }
    @Override
    public void onDestroy(){
        // Removes the row listener and destroys the list, then nulls recyclerView, so callbacks
        // that check recyclerView != null do nothing afterwards.
        super.onDestroy();
        if(recyclerView != null){
            recyclerView.removeOnChildAttachStateChangeListener(attachListener);
            recyclerView.destroy();
            recyclerView = null;
        }

    }
    @Override
    public void onDetach() {
        // Resets and drops the presenter, so row actions after detach are ignored and a later
        // onAttach starts with a new one.
        super.onDetach();
        if (presenter != null) {
            presenter.reset();
            presenter = null;
        }
        rootView = null;
    }
    @Override
    public void onResume(){
        Logger.debug(" onResume ");
        super.onResume();
        // The row is redrawn only if it is laid out now and is an FenravoItemLayout.
        if (layoutManager.findViewByPosition(pendingPosition) != null && layoutManager.findViewByPosition(pendingPosition) instanceof FenravoItemLayout) {
            adapter.notifyItemChanged(pendingPosition);
        }

    }

    @Override
    public void release() {
        // Only shows the no-network toast; the offline paths of refresh and load-more call it.
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the name and id as arguments, which survive recreation and are read back in onCreate,
     * and also sets them directly on the instance just built.
     */
    public static FenravoCityFragment newInstance(String city,int cityId) {
        FenravoCityFragment fragment = new FenravoCityFragment();
        Bundle args = new Bundle();
        args.putString("fenravo_city", city);
        args.putInt("fenravo_id",cityId);
        fragment.setArguments(args);
        fragment.setCity(city);
        fragment.setCityId(cityId);
        return fragment;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void onVideoReplay() {

    }
    @Override
    public void hideLoading() {
        // Hides the empty text, and ends the load-more footer as well when the adapter has no
        // items.
        emptyView.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            recyclerView.loadMoreComplete();
        }
    }
    @Override
    public void onLoadFinished() {
    }
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.fenravo_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void prependItems(List<FenravoItem> items, int page) {
        if (recyclerView != null && adapter != null && isAdded()) {
            if (items.size() > 0) {
                String statusTxt = getContext().getString(R.string.refresh_content_done);
                XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(statusTxt, page));
                adapter.prependItems(items);
            } else {
                XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
            }
            recyclerView.refreshComplete();
        }
    }

    @Override
    public void setRequesting(boolean requesting) {
        this.loadingFlag = requesting;
    }

    @Override
    public void appendItems(List<FenravoItem> items, int page) {
        if (recyclerView != null && adapter != null && isAdded()) {
            if (items.size() > 0) {
                String statusTxt = getContext().getString(R.string.refresh_content_done);
                XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(statusTxt, page));
                adapter.appendItems(items);
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.refreshComplete();
            }
            if (items.size() <= 0) {
                recyclerView.setNoMore(true);
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loadingFlag = loading;
    }

    @Override
    public void showLoadError() {
        // Skipped while the busy flag is set. Otherwise it stops both spinners and then shows the
        // empty text when the adapter has no rows, or redraws the rows it has.
        if (isAdded() && !isLoadingMore() && !isRefreshing()) {
            if (recyclerView != null) {
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {
                    showEmpty();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void applyItemUpdates(List<FenravoItem> items, int[] positions, boolean moreData) {
        if (recyclerView != null && adapter != null && isAdded()) {
            // Hands items, positions and moreData unchanged to the adapter's insertItemsAt.
            adapter.insertItemsAt(items, positions, moreData);
        }
    }

    @Override
    public void refreshItemLike(FenravoItem item, boolean like) {
        // Only an un-like is handled: the item's user action becomes -1 and the whole list
        // redraws. Passing true changes nothing.
        if(!like){
            item.setUserAction(-1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showCachedItems(List<FenravoItem> items) {
        // Adds the cached items below any rows the adapter already holds, then decides whether to
        // call the presenter's refresh directly, with no network check of its own. An empty batch
        // always refreshes. Otherwise it refreshes when the network is up or the first item's
        // createTime is over 3,600,000 ms old, so an item made 90 minutes earlier gives 5,400,000
        // and refreshes even offline. Only the non-empty path turns on pull-to-refresh.
        if (recyclerView != null && adapter != null) {
            recyclerView.loadMoreComplete();
            adapter.appendItems(items);
            Logger.debug("items:" + items.size());
            boolean needRefresh = false;
            if (!items.isEmpty()) {
                long updateInterval = System.currentTimeMillis() - items.get(0).createTime;
                Logger.debug("putLocalFenravoItems, updateInterval:" + updateInterval);
                if (isReady() || updateInterval > 60 * 60 * 1000) {//1小时自动刷新
                    recyclerView.setPullRefreshEnabled(true);
                    needRefresh = true;
                }
            } else {
                needRefresh = true;
            }
            if (needRefresh) {
                presenter.refresh(city,cityId);
            }
        }
    }

    @Override
    public void showContent() {
        // Skipped while busy. It shows the list when the adapter has rows, and the empty text
        // otherwise, including when the adapter is null.
        if (isAdded() && !isLoadingMore() && !isRefreshing()) {
            if (adapter != null && adapter.getItemCount() != 0) {
                showList();
            } else {
                showEmpty();
            }
        }
    }

    @Override
    public void onOpenDetail(int position, FenravoItem item,  boolean startPlay) {

            // Stops every playing video first, then opens the detail screen for result 11001 with
            // tab -113, the city name, and the adapter's data index for the row rather than its
            // raw position.
            EventReporter.reportDetailPage(getContext(), item.fenravoId);
            JCVideoPlayer.releaseAllVideos();
            Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
            intent.putExtra("fenravo_tab", -113);
            intent.putExtra("fenravo_tab_item", 0);
            intent.putExtra("fenravo_index", adapter.toDataIndex(position));
            intent.putExtra("fenravo_city", city);
            startActivityForResult(intent, 11001);

    }

    @Override
    public void onItemAction(int pos, FenravoItem item, int action) {
        if(presenter != null) {
            presenter.updateItemState(item,action);
        }
    }

    @Override
    public void onItemClick(int position, FenravoItem item) {
        HomeItemCallbacks.onItemClicked(this, position, item);

    }

    @Override
    public void onMediaClick(int position, FenravoItem item, View view, Rect rect) {
        // Type 5 items open the video screen; when a player is active, STOP_ON_LEAVE is cleared
        // and the extra true flag is passed. Every other type opens the card viewer anchored on
        // the tapped view's rect.
        if(item.fenravoType == 5){
            if (fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager.getCurrentJcvd() != null) {
                JCVideoPlayer.STOP_ON_LEAVE = false;
                ShowVideoActivity.start(this,item,-113,0,true);
            } else {
                ShowVideoActivity.start(this,item,-113,0);
            }
        }else {
            ShowFenravoCardActivty.start(getActivity(), item, view, rect);
        }

    }

    @Override
    public void onItemChildClick(int position, FenravoItem item, View view, View targetView) {
        // do nothing.
    }



    @Override
    public void onItemDismissed(FenravoItem item) {
        // do nothing.
    }



    @Override
    public void onAuthorClick(int type, String topicId, String topicName) {
        // Opens the user center for result 11002 with the tapped type, topic id and topic name,
        // and false as the last flag.
        UserCenterActivity.startFromFragment(this,11002, type,topicId,topicName,false);
    }



    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean alreadyFavorite) {
    }

    @Override
    public void onFollowClick(int state, boolean loginNow) {
    }


    @Override
    public void onMultiPhotoClick(FenravoItem item, int position, View anchor) {
        // Opens the card viewer at the tapped photo's index with tab id -101.
        ShowFenravoCardActivty.startAtIndex(getContext(), item, position, -101);
    }

    @Override
    public void onItemMoved(FenravoItem sourceItem, int fromPosition, int toPosition) {

    }
    @Override
    public void onVideoFullscreen() {
    }




}
