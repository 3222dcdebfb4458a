/*
 * Shows one account's collected items in an XRecyclerView, requesting ten at a time from the
 * presenter and taking results back through the UserCollectView methods. onAttach reads the
 * account id and self-home flag from the arguments written by newInstance and builds a fresh
 * CollectPresenter over the shared repository. page starts at 1 and advances only when a non-empty
 * page arrives; a page that arrives while page is 1 clears the adapter first. Edit mode lives in
 * the adapter, and rows report selection changes into selectedItems, which deleteSelected passes
 * to the presenter. A scroll listener passes the first visible item's id to EventTracker once that
 * position has stayed first for 1.5 seconds.
 */
package in.fenravo.ui.userCollect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import rx.Observable;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.FenravoItemAdapter;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserCollectionFragment extends BaseContentFragment implements HomeItemListener, UserCollectView, View.OnClickListener {

    /**
     * Next page to request. putPullUpFenravoItems increments it after each non-empty page, and
     * removeLocalFenravoItems sets it back to 1 for a reload.
     */
    private int page = 1;
    private int accountId;
    /**
     * Starts at -1 so the first real position always counts as a change.
     */
    private int lastFirstPosition = -1;
    /**
     * The pending delayed view report; it is replaced whenever the first visible position changes.
     */
    private rx.Subscription scrollSubscription;
    private boolean isSelfHome;
    /**
     * Items marked in edit mode, matched by equals; cleared by exitEditMode and by every delete
     * result.
     */
    private List<FenravoItem> selectedItems = new ArrayList<>();

    /**
     * Set through setCollectNum and reduced as deletes are applied locally; it decides whether an
     * emptied list reloads.
     */
    private int collectNum;
    private TextView emptyView;
    private XRecyclerView recyclerView;
    private UserCollectAdapter adapter;
    private UserCollectPresenter presenter;

    private TextView collectNumText;
    private View editView;
    private View editButton;

    public UserCollectionFragment() {
        common.util.log.Logger.trace();
    }

    private void loadItems() {
        // Requests only with a network connection; offline, release shows the network_unable
        // toast. hideContent runs first, so the edit bar and empty view stay hidden while the
        // request is pending.
        if (isReady()) {
            if (presenter != null) {
                hideContent();
                presenter.loadCollections(accountId, page, 10);
            }
        } else {
            release();
        }
    }

    private void updateCollectNumText() {
        Logger.d("updateCollectNumText collectNum:" + collectNum);
        // The count is written only on the account's own page and only when it is positive;
        // otherwise the old text stays.
        if (isSelfHome && collectNum > 0) {
            String strCollectNum = String.format(getResources().getString(R.string.collect_num), collectNum);
            collectNumText.setText(strCollectNum);
        }
    }

    @Override
    protected void initViews() {
        emptyView = (TextView) contentView.findViewById(R.id.aap);
        emptyView.setOnClickListener(this);
        editView = contentView.findViewById(R.id.f5);
        collectNumText = (TextView) contentView.findViewById(R.id.f6);
        updateCollectNumText();
        editButton = contentView.findViewById(R.id.jk);
        editButton.setOnClickListener(this);
        // When SkinManager.getInstance().needChangeSkin() is true, the edit bar uses the base_page_bg_night colour.
        if (SkinManager.getInstance().needChangeSkin()) {
            editView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }

        recyclerView = (XRecyclerView) contentView.findViewById(R.id.f7);
        // Pull-to-refresh is turned off below, so onRefresh stays empty and only load-more drives
        // paging.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                Logger.d("onLoadMore page:" + page);
                // page already points past the last page received, so load-more asks for the next
                // one. Offline, the footer shows the network_unable hint and release adds the
                // toast.
                if (isReady()) {
                    //加载更多
                    if (presenter != null) {
                        presenter.loadCollections(accountId, page, 10);
                    }
                } else {
                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
                    release();
                }
            }
        });

        setViewPadding(recyclerView, false, true);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UserCollectAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new FenravoItemAdapter.SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.ej)));

        recyclerView.setPullRefreshEnabled(false);
        // With no view cache, a row that scrolls back into view is always rebound through
        // onBindViewHolder.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
        // A pool limit of 0 discards rows of types 3 and 5 when they scroll away, so new ones are
        // inflated each time.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int nowFirstPosition = layoutManager.findFirstVisibleItemPosition();
                if (lastFirstPosition != nowFirstPosition) {
                    // A negative position, meaning no visible item, is ignored and
                    // lastFirstPosition is left as it was.
                    if (nowFirstPosition < 0) {
                        return;
                    }
                    lastFirstPosition = nowFirstPosition;
                    // Cancelling the pending report means only a position that stays first for the
                    // whole delay is tracked.
                    if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
                        scrollSubscription.unsubscribe();
                    }
                    Observable<String> observable = Observable.just("scroll");
                    // The result is delivered on the main thread, where the adapter is read.
                    scrollSubscription = observable.delay(1500L, TimeUnit.MILLISECONDS)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<String>() {

                                @Override
                                public void onCompleted() {
                                    scrollSubscription.unsubscribe();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    scrollSubscription.unsubscribe();
                                }

                                @Override
                                public void onNext(String o) {
                                    // lastFirstPosition still equals the scheduled position,
                                    // because any change cancels this subscription; getItem
                                    // returns null if the list has since shrunk.
                                    FenravoItem item = adapter.getItem(lastFirstPosition);
                                    if (item != null) {
                                        EventTracker.trackView(item.fenravoId);
                                    }
                                }
                            });
                }
            }
        });
    }

    public boolean isEditMode() {
        // Returns false before initViews has created the adapter.
        return adapter != null && adapter.isEditMode();
    }

    public void exitEditMode() {
        // Both the items' flags and the fragment's list are cleared, so a later delete cannot send
        // rows that are no longer marked.
        adapter.setEditMode(false);
        selectedItems.clear();
    }

    public boolean deleteSelected() {
        // An empty selection shows the no_item toast and returns false while edit mode stays on.
        if (selectedItems.size() <= 0) {
            Toast.makeText(getContext(), R.string.no_item, Toast.LENGTH_SHORT).show();
            return false;
        }
        // selectedItems is passed as the list itself and is not cleared here; onDeleteResult
        // clears it.
        presenter.deleteItems(selectedItems, accountId);

        adapter.setEditMode(false);

        return true;
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // A signed-out own page that is not mid-login shows the login prompt. Every other case
            // requests the current page directly, skipping the connectivity check in loadItems, so
            // each time the fragment becomes visible a request is sent.
            if (isSelfHome && !SocialManager.getInstance().isLoggingIn() &&
                    !SocialManager.getInstance().isLoggedIn()) {
                showEmptyView();
            } else {
                presenter.loadCollections(accountId, page,
                        10);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11001 is the detail screen opened in onOpenDetail. When it returns with tab -105,
        // the list is redrawn.
        if (requestCode == 11001 && data != null) {
            int tab = data.getIntExtra("fenravo_tab", -1);
            Logger.d("onActivityResult tab:" + tab);
            if (tab == -105) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ((requestCode == 11002 || requestCode == 11003)
                && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without arguments, accountId stays 0 and isSelfHome stays false.
        if (getArguments() != null) {
            accountId = getArguments().getInt("account_id");
            isSelfHome = getArguments().getBoolean("is_self_home", false);
        }
        // On a re-attach the old presenter is reset before it is replaced.
        if (presenter != null) {
            presenter.reset();
        }
        presenter = new CollectPresenter(this, UserCollectRepository.getInstance());
        Logger.d("onAttach mAuthorId:" + accountId + " collectNum:" + collectNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jk:
                // Every row is redrawn with its selection mark, and a UserDetailActivity host also
                // shows its bottom bar.
                adapter.setEditMode(true);
                if (getActivity() instanceof UserDetailActivity) {
                    ((UserDetailActivity) getActivity()).setBottomBarVisible(true);
                }
                break;
            case R.id.aap:
                //点击空view让登录
                if (isSelfHome && !SocialManager.getInstance().isLoggedIn()) {
                    SocialOptionsDialog dialog = new SocialOptionsDialog(getContext(), false);
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fb;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set to null so a late putPullUpFenravoItems call skips the list.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    public void onVideoFullscreen() {

    }

    @Override
    public void release() {
        // Used as the offline fallback by loadItems and load-more; it only shows the
        // network_unable toast.
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    /**
     * onAttach reads the arguments back under the same keys.
     */
    public static UserCollectionFragment newInstance(int accountId, boolean isSelfHome) {
        UserCollectionFragment fragment = new UserCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("account_id", accountId);
        args.putBoolean("is_self_home", isSelfHome);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isEditSupported() {
        return false;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void hideContent() {
        // The list itself is left as it is; showLoadResult shows these views again when there are
        // items.
        editView.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteResult(boolean success) {
        Toast.makeText(getContext(), success ? R.string.delete_success : R.string.delete_fail, Toast.LENGTH_SHORT).show();
        selectedItems.clear();
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
        updateCollectNumText();
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void showLoadResult() {
        Logger.d("showLoadResult");
        // Results that arrive after onDestroy are dropped.
        if (recyclerView == null) {
            return;
        }
        // The decision rests on the adapter's count, so this must run after the page has been
        // added.
        if (adapter.getItemCount() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            // The edit bar appears only when the list belongs to the signed-in account, judged
            // from the cached user info rather than isSelfHome.
            if (accountId == SocialManager.getInstance().getCachedUserInfo().getAccountId()) {
                editView.setVisibility(View.VISIBLE);
            }

            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyView() {
        // Does nothing before initViews has set emptyView.
        if (emptyView != null) {
            editView.setVisibility(View.GONE);

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (isSelfHome && !SocialManager.getInstance().isLoggedIn()) {
                emptyView.setText(R.string.no_login);
            } else {
                emptyView.setText(R.string.no_collections);
            }
        }
    }

    @Override
    public void onVideoReplay() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void removeLocalFenravoItems(List<FenravoItem> removedItems) {
        Logger.d("removeLocalFenravoItems size:" + removedItems.size());
        // For example, with collectNum 12 and all 10 shown rows deleted, the list is empty and 12
        // > 10, so collectNum becomes 2, page goes back to 1 and loadItems fetches what remains.
        // With collectNum 10 the empty view is shown and the count is left unchanged.
        if (removedItems.size() > 0) {
            adapter.removeItems(removedItems);
            if (adapter.getItemCount() == 0) {
                //如果清空了，尝试去数据一次，检查是否有更多数据
                if (collectNum > removedItems.size()) {
                    collectNum -= removedItems.size();
                    updateCollectNumText();
                    page = 1;
                    loadItems();
                } else {
                    showEmptyView();
                }
            } else {
                collectNum -= removedItems.size();
                updateCollectNumText();
            }
        }
    }

    @Override
    public void putPullUpFenravoItems(List<FenravoItem> fenravoItems, int size) {
        // The size argument is only logged; the page is judged by the list's length.
        Logger.d("putPullUpFenravoItems joysSize:" + size);
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();

            int itemSize = fenravoItems.size();
            if (itemSize > 0) {
                // After adapter.clear the count is 0, so addItems redraws everything instead of
                // inserting a range, and a reload replaces the old rows.
                if (page == 1) {
                    adapter.clear();
                }
                page++;
                adapter.addItems(fenravoItems);
            } else {
                // Nothing in this class turns load-more back on after an empty page.
                recyclerView.setNoMore(true);
                recyclerView.setLoadingMoreEnabled(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showFollowResult(boolean success) {
        int msgId = success ? R.string.follow_success : R.string.follow_fail;
        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemAction(int action, FenravoItem item, int index) {
        if (presenter != null) {
            // index, the last argument, is what the presenter reads as the action; the action
            // argument itself is not forwarded.
            presenter.handleItemAction(item, index);
        }
    }

    @Override
    public void onItemClick(int category, FenravoItem item) {
        HomeItemCallbacks.onItemClicked(this, category, item);
    }

    @Override
    public void onMediaClick(int cate, FenravoItem item, View item_layout, Rect drawingRect) {
        // fenravoType 5 opens ShowVideoActivity with the -105 tag and the account id; other types
        // open ShowFenravoCardActivty from the tapped view and its rect.
        if (item.fenravoType == 5) {
            ShowVideoActivity.start(this, item, -105, accountId);
        } else {
            ShowFenravoCardActivty.start(getActivity(), item, item_layout, drawingRect);
        }
    }

    @Override
    public void onOpenDetail(int type, FenravoItem fenravoItem, boolean updateIcons) {
        EventReporter.reportDetailPage(getContext(), fenravoItem.fenravoId);
        // Any playing video is stopped before the detail screen opens.
        JCVideoPlayer.releaseAllVideos();

        Logger.d("onFenravoItemClick mAuthorId:" + accountId + " position:" + type);
        Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
        // -105 tags this list. It comes back as fenravo_tab in onActivityResult. The type argument
        // is sent as the index.
        intent.putExtra("fenravo_tab", -105);
        intent.putExtra("fenravo_tab_item", accountId);
        intent.putExtra("fenravo_index", type);
        startActivityForResult(intent, 11001);
    }

    @Override
    public void onItemChildClick(int cate, FenravoItem item, View view, View itemView) {
    }

    @Override
    public void onMultiPhotoClick(FenravoItem fenravoItem, int index, View itemView) {
        // Opens at the tapped photo index with the same -105 tag.
        ShowFenravoCardActivty.startAtIndex(getContext(), fenravoItem, index, -105);
    }

    @Override
    public void onItemDismissed(FenravoItem fenravoItem) {
        if (adapter != null) {
            // Only the adapter changes; selectedItems and collectNum are left as they are.
            adapter.removeItem(fenravoItem);
        }
    }

    @Override
    public void onAuthorClick(int position, String topic, String title) {
        // With request code 11002, onActivityResult redraws the list when this screen returns
        // RESULT_OK.
        UserCenterActivity.startFromFragment(this, 11002, position, topic, title, false);
    }

    @Override
    public void onFollowClick(int cate, boolean point) {
        if (presenter != null) {
            // cate is passed as the author id and point as the follow flag.
            presenter.followAuthor(cate, point);
        }
    }

    @Override
    public void onItemMoved(FenravoItem successor, int index, int cate) {

    }

    @Override
    public void onItemFavoriteChanged(FenravoItem fenravoItem, boolean isSaved) {
        Logger.d("onEditItemSelect isSelect:" + isSaved + " fenravoId:" + fenravoItem.fenravoId);
        // The contains checks make repeated select or deselect reports harmless. Matching uses
        // FenravoItem equality.
        if (isSaved) {
            if (!selectedItems.contains(fenravoItem)) {
                selectedItems.add(fenravoItem);
            }
        } else {
            if (selectedItems.contains(fenravoItem)) {
                selectedItems.remove(fenravoItem);
            }
        }
    }
}
