/*
 * Shows a vertical list that starts with the given item and grows through GalleryPresenter loads.
 * newInstance stores the item, its comma-joined label ids and the tab, and initViews builds the
 * adapter, caches the item and requests the first items. When scrolling stops, the fragment finds
 * the first item at least 80% covered. If that item is still exactly as covered three seconds
 * later, it plays the like animation and logs view events. GalleryView callbacks add or splice
 * items into the adapter, and most HomeItemListener callbacks go through HomeItemCallbacks or open
 * other activities.
 */
package in.fenravo.ui.imgaegallery;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import common.util.log.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo viewing fragment which supports similar photos recommending and displaying.
 */
public class ImageGalleryFragment extends BaseFragment implements GalleryView, HomeItemListener {

    private View rootView;
    private XRecyclerView recyclerView;
    private ImageGalleryAdapter adapter;
    private FenravoItem item;

    private LinearLayoutManager layoutManager;
    private GalleryPresenter presenter;
    /**
     * Empty rather than null, so an item without labels still sends a string to the presenter.
     */
    private String itemIds = "";
    private int tabId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item is set only by newInstance. A fragment re-created by the system through the
        // no-argument constructor has no item, so the host activity is finished.
        if (item == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout parameters are not applied.
        rootView = inflater.inflate(R.layout.e8, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {
        root.findViewById(R.id.ng).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        recyclerView = (XRecyclerView) root.findViewById(R.id.ni);
        // Pull-to-refresh is off, which is why onRefresh below is empty. Only load-more remains.
        recyclerView.setPullRefreshEnabled(false);
        adapter = new ImageGalleryAdapter();
        recyclerView.setAdapter(adapter);

        layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The same value is used as the tab in onOpenDetail and onMediaClick.
        adapter.setExtraType(-118);
        adapter.setListener(this);

        // Runs before the first load, so the data source already holds the item under its own id.
        cacheItem();

        recyclerView.addItemDecoration(
                new HomeFeedAdapter.SpacingItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.ej)
                ));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Starts at 0, so a settle whose covered item is position 0 does nothing until another
            // position has been recorded.
            int last = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.debug("onScrollStateChanged, last:" + last);
                    int newMax = findCoverItemPosition();
                    // Acts only when a covered item was found and it differs from the last one
                    // handled.
                    if (last != newMax && newMax >= 0) {

                        final View newView = layoutManager.findViewByPosition(newMax);
                        View oldView = layoutManager.findViewByPosition(last);

                        // Updated before the delayed check, so settling again on the same position
                        // does not schedule a second check.
                        last = newMax;

                        // The old view may be scrolled away and null, in which case the instanceof
                        // test skips it.
                        if (oldView instanceof FenravoItemLayout) {
                            ((FenravoItemLayout) oldView).resetLikeIcon();
                        }

                        // findCoverItemPosition only returns positions whose view is an
                        // FenravoItemLayout, so this cast and the non-null view hold.
                        final float alpha = ((FenravoItemLayout) newView).getCoverPercent();

                        // Only counts the view as seen if it is still equally covered three seconds later
                        newView.postDelayed(() -> {
                            if (newView != null) {
                                FenravoItemLayout newly = (FenravoItemLayout) newView;
                                // Exact float equality means any movement during the three seconds
                                // cancels the event. For example, 0.85 at settle and 0.85 later
                                // fires, but 0.85 then 0.9 does not.
                                if (newly.getCoverPercent() == alpha) {
                                    Logger.debug("shouldShowPopup " + alpha);

                                    newly.showLikeAnimation();

                                    FenravoItem item = newly.fenravoItem;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("fenravo_id", item.fenravoId);
                                    bundle.putInt("accountId", SocialManager.getInstance().getAccountId());
                                    CommonUtils.logUserEvent("item_show_three_seconds", getContext(), bundle);
                                    // Items of type 2 are also reported to the server.
                                    if (item.fenravoType == 2) {
                                        EventReporter.sendUserActionToServer(item.fenravoId, 38);
                                    }
                                    CommonUtils.logUserEvent("full_screen_image_view", getContext());
                                }
                            }
                        }, 3_000L);
                    }
                }
            }

        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Creates the presenter only if it does not exist yet; initViews normally creates
                // it already.
                if (presenter == null) {
                    presenter = new GalleryPresenterImpl(ImageGalleryFragment.this,
                            GalleryDataSourceImpl.getInstance());
                }
                // Load-more calls loadDetailItems, while the first load below calls loadMoreItems.
                presenter.loadDetailItems(item, itemIds, tabId);
            }
        });

        if (presenter == null) {
            presenter = new GalleryPresenterImpl(this, GalleryDataSourceImpl.getInstance());
        }
        presenter.loadMoreItems(item, itemIds, tabId);
    }


    public static ImageGalleryFragment newInstance(FenravoItem item, int tab) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        fragment.item = item;
        // Label ids are joined with commas, for example 3 and 7 give "3,7". Null labels give "".
        StringBuilder itemIds = new StringBuilder();
        if (item.labels != null) {
            for (int i = 0; i < item.labels.size(); ++i) {
                if (i > 0) {
                    itemIds.append(",");
                }
                itemIds.append(String.valueOf(item.labels.get(i).getLabelId()));
            }
        }
        fragment.itemIds = itemIds.toString();
        fragment.tabId = tab;
        return fragment;
    }

    @Override
    public void showDetailItems(List<FenravoItem> data) {
        if (recyclerView != null && adapter != null && isAdded()) {
            // An empty page adds nothing but still ends the loading state below.
            if (data.size() > 0) {
                adapter.addItems(data);
            }

            // Called even for an empty page, so the load-more footer is always reset.
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void putLocalItems(List<FenravoItem> items) {
        // Adds items without ending the load-more state, unlike showDetailItems.
        if (recyclerView != null && adapter != null && isAdded()) {
            if (items.size() > 0) {
                adapter.addItems(items);
            }
        }
    }

    @Override
    public void putItemsAtPositions(List<FenravoItem> data, int[] positions, boolean isSuperLayer) {
        if (recyclerView != null && adapter != null && isAdded()) {
            // Same guards as showDetailItems: the views must exist and the fragment must be
            // attached.
            adapter.insertItemsAt(data, positions, isSuperLayer);
        }
    }

    @Override
    public void release() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemDismissed(FenravoItem item) {
        HomeItemCallbacks.onItemSelected(this, item);
    }

    @Override
    public void onItemMoved(FenravoItem item, int fromPostion, int toPostion) {
        HomeItemCallbacks.onItemRangeChanged(this, item, fromPostion, toPostion);
    }

    @Override
    public void onAuthorClick(int topicId, String topicName, String imgUrl) {
        UserCenterActivity.startFromFragment(this,
                11002, topicId, topicName, imgUrl, false);
    }

    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean isLiked) {
        HomeItemCallbacks.onItemChecked(this, item, isLiked);
    }

    @Override
    public void onItemChildClick(int label, FenravoItem item, View actionView, View shareIcon) {
        HomeItemCallbacks.onItemActionClicked(this, label, item, actionView, shareIcon);
    }

    @Override
    public void onItemClick(int position, FenravoItem item) {
        HomeItemCallbacks.onItemClicked(this, position, item);
    }

    @Override
    public void onFollowClick(int labelId, boolean isSummaryEnabled) {
        HomeItemCallbacks.onTabToggled(this, labelId, isSummaryEnabled);
    }

    @Override
    public void onItemAction(int id, FenravoItem item, int action) {
        if (presenter != null) {
            presenter.followItem(item, action);

            // Action 0 also sets a preference flag.
            if (action == 0) {
                SharedPrefsUtils.putBoolean3(getActivity(), "fenravo_prefs", "fenravo_show_up_guide", true);
            }
        }
    }

    @Override
    public void onOpenDetail(int position, FenravoItem item, boolean shouldComment) {
        EventReporter.reportDetailPage(getContext(), item.fenravoId);
        Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
        intent.putExtra("fenravo_tab", -118);
        // Sends the id of the item that opened the gallery, not the id of the clicked item.
        intent.putExtra("fenravo_tab_item", this.item.fenravoId);
        // Sends a content-only index. With types [3, -1, 2], a click at position 2 sends 1.
        intent.putExtra("fenravo_index", adapter.getAdjustedPosition(position));
        intent.putExtra("fenravo_comment_btn", shouldComment);
        intent.putExtra("fenravo_video_percent", false);
        startActivityForResult(intent, 11001);
    }

    @Override
    public void onMultiPhotoClick(FenravoItem item, int position, View view) {
        HomeItemCallbacks.onItemMenuClick(this, item, position, view);
    }

    @Override
    public void onMediaClick(int position, FenravoItem item, View view, Rect rect) {
        // Type 5 items open ShowVideoActivity. When a player is already current, STOP_ON_LEAVE is
        // cleared first and the longer start overload is used.
        if (item.fenravoType == 5) {
            if (fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager.getCurrentJcvd() != null) {
                JCVideoPlayer.STOP_ON_LEAVE = false;
                ShowVideoActivity.start(this, item, -118, 0, true);
            } else {
                ShowVideoActivity.start(this, item, -118, 0);
            }
        } else {
            ShowFenravoCardActivty.start(getActivity(), item, view, rect);
        }

    }

    @Override
    public void onVideoFullscreen() {
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void updateFollowState(FenravoItem item, int position, boolean closePopup) {
        // Resets the user action only for positions 0 and 1, and only when the popup is not being
        // closed.
        if (!closePopup && (position == 1 || position == 0)) {
            item.setUserAction(-1);
        }
    }

    @Override
    public void refreshContent() {
        HomeItemCallbacks.onHomeRefreshed(this);
    }

    @Override
    public int getPageSize() {
        // Reports a fixed page size of 20 items.
        return 20;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void onVideoReplay() {
        HomeItemCallbacks.onHomeClosed(this);
    }

    @Override
    public void onLoadFinished() {
        HomeItemCallbacks.onHomeOpened(this);
    }

    /**
     * Returns the first visible position, scanning from top to bottom, whose view is an
     * FenravoItemLayout at least 80% covered, or -1 if none is. When nothing is visible, both bounds
     * are -1. No view is found at -1, so the result is -1.
     */
    private int findCoverItemPosition() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        for (int i = firstPosition; i <= lastPosition; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView instanceof FenravoItemLayout) {
                float ratio = ((FenravoItemLayout) itemView).getCoverPercent();
                if (ratio >= 0.8f) {
                    return i;
                }
            }
        }

        return -1;
    }

    private void cacheItem() {
        List<FenravoItem> items = GalleryDataSourceImpl.getInstance().getCachedItems(item.fenravoId);
        // The item is stored as a footer item unless it is already in the cached list for its id;
        // contains compares with equals.
        if (items == null || !items.contains(item)) {
            List<FenravoItem> list = new ArrayList<>();
            list.add(item);
            GalleryDataSourceImpl.getInstance().addFooterItems(item.fenravoId, list);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness means only that a network connection is present.
        return CommonUtils.isNetworkConnected(getContext());
    }

}
