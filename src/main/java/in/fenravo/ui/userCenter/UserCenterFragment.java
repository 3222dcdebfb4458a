/*
 * Shows one author's posts in a paged list and lets the viewer select and delete their own posts
 * in an edit mode. newInstance packs tab, author id and status into arguments. onAttach reads them
 * and builds a fresh presenter, and initViews wires the list, adapter and scroll tracking before
 * loadItems asks the presenter for the account and items. The presenter answers through the view
 * callbacks (showItems, showItemsAt, removeItems, showEmpty, showAccount, showDeleteResult), which
 * fill the adapter, switch between list and empty view and keep postNum in step. The post count is
 * pushed to the parent UserHomeFragment or the host UserDetailActivity. The locked flag, set by
 * showLoading, and editMode make the refresh and empty callbacks and the content click do nothing
 * while a load or an edit is in progress.
 */
package in.fenravo.ui.userCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import rx.Subscriber;
import rx.Subscription;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.contribute.ContributeDialog;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserCenterFragment extends BaseContentFragment
        implements UserCenterView2, HomeItemListener, View.OnClickListener {
    private View emptyView;
    private TextView emptyText;
    private View tipLayout;
    private TextView postNumText;
    private XRecyclerView fenravoRecyclerView;
    private FenravoItemAdapter fenravoItemAdapter;
    private UserCenterPresenter presenter;
    /**
     * Read from the "user_data" argument; in the shown code it only appears in log output and in
     * adapter.logItems.
     */
    private int fenravoTab;
    /**
     * Mirrors showLoading; while true, onRefreshComplete, showEmpty and the content-view click do
     * nothing.
     */
    private boolean locked = false;
    /**
     * True only when the user_status argument is 0; gates the post count text, the tip layout and
     * the login-specific empty texts.
     */
    private boolean isSelf;
    /**
     * Set only through setEditMode; this is separate from the adapter's own editing state read by
     * isAdapterEditing.
     */
    private boolean editMode = false;
    private View editButton;
    /**
     * Page number passed to presenter.loadPage; showItemsAt increments it on every call, and
     * onLoad and removeItems reset it to 0.
     */
    private int pageIndex = 0;
    /**
     * Taken from the first item's injoys in showItemsAt and lowered by removeItems.
     */
    private int postNum;
    private int userStatus = 1;
    /**
     * Items marked in edit mode. onItemFavoriteChanged keeps the list free of duplicates, and
     * showDeleteResult clears it.
     */
    private List<FenravoItem> selectedItems = new ArrayList();
    private int authorId = 0;
    private boolean needsRefresh = false;
    private Subscription scrollSubscription;
    /**
     * Starts at -1 so the first valid first-visible position always counts as a change and starts
     * tracking.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * Set in onCreate only when the parent is a UserHomeFragment; while null, account, profile and
     * follow-status updates are dropped.
     */
    private UserHomeFragment userHomeFragment;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; state
     * arrives through the arguments instead.
     */
    public UserCenterFragment() {
        common.util.log.Logger.trace();
    }

    /**
     * Requests the page at pageIndex. When the presenter is null (after onDetach) nothing happens,
     * and with no network only a toast is shown.
     */
    void reloadItems() {
        if (isNetworkAvailable()) {
            if (presenter != null) {
                // Hides the empty view and the tip before the request so a stale empty state does
                // not stay on screen during loading.
                showLoadingTag();
                presenter.loadPage(authorId, pageIndex, userStatus);
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * On the viewer's own list, when a user exists but is not logged in, only the account is
     * loaded and the empty view (which then shows no_login) is shown; otherwise the account is
     * loaded and the item list is initialised.
     */
    private void loadItems() {
        Logger.d("loadFenravoItems, isSelf:" + isSelf);
        if (isSelf && !SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
            showEmptyView();
            presenter.loadAccount(authorId);
        } else {
            presenter.loadAccount(authorId);
            presenter.initItems(authorId, userStatus, false);
        }
    }

    /**
     * The text and the stored preference change only for the own list with a positive count; the
     * parent and the activity always get the count, zero included. Example: postNum 12 formats
     * post_num with 12 and stores 12 under "user_posts" in "fenravo_prefs".
     */
    private void updatePostNumText() {
        Logger.d("updatePostNumText postNum:" + postNum);
        if (isSelf && postNum > 0) {
            String result = String.format(getResources().getString(R.string.post_num), postNum);
            postNumText.setText(result);
            SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "user_posts", postNum);
        }
        Fragment fragment = getParentFragment();
        if (fragment instanceof UserHomeFragment) {
            ((UserHomeFragment) fragment).setPostsCount(postNum);
        }
        if (getActivity() != null && getActivity() instanceof UserDetailActivity) {
            ((UserDetailActivity) getActivity()).setPostsCount(postNum);
        }
    }

    /**
     * Reads the adapter's editing state, which setEditing on the adapter changes; isEditing below
     * reads the fragment's editMode field instead.
     */
    public boolean isAdapterEditing() {
        return fenravoItemAdapter != null && fenravoItemAdapter.isEditing();
    }

    public boolean isEditing() {
        return editMode;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Needs the adapter created in initViews; calling this earlier would dereference null.
     */
    public void exitEditMode() {
        fenravoItemAdapter.setEditing(false);
    }

    /**
     * With nothing selected, this shows a toast and returns false. The selection is cleared later
     * by showDeleteResult, not here.
     */
    public boolean deleteSelectedItems() {
        if (selectedItems.size() > 0) {
            presenter.deleteItems(selectedItems, authorId);
            // Leaves edit mode right after the delete request, before showDeleteResult reports the
            // outcome.
            fenravoItemAdapter.setEditing(false);
            return true;
        }
        Toast.makeText(App.getInstance().getApplicationContext(), R.string.no_item, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fa;
    }

    /**
     * Resets the page and clears the adapter first so the first page is not appended to the
     * previous contents.
     */
    @Override
    public void onLoad() {
        pageIndex = 0;
        fenravoItemAdapter.clear();
        loadItems();
    }

    @Override
    protected void initViews() {
        // A tap on the content retries the current page unless an edit or a load is in progress.
        contentView.setOnClickListener((v) -> {
            if (!isEditing() && !isLocked()) {
                if (presenter != null) {
                    presenter.loadPage(authorId, pageIndex, userStatus);
                }
            }
        });
        emptyView = contentView.findViewById(R.id.o8);
        emptyText = emptyView.findViewById(R.id.o5);
        emptyText.setOnClickListener(this);
        tipLayout = contentView.findViewById(R.id.z9);
        postNumText = contentView.findViewById(R.id.za);
        updatePostNumText();
        editButton = contentView.findViewById(R.id.jp);
        editButton.setOnClickListener(this);
        if (SkinManager.getInstance().needChangeSkin()) {
            tipLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }
        fenravoRecyclerView = contentView.findViewById(R.id.o_);
        // Pull-to-refresh does nothing here; only load-more requests the next page.
        fenravoRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (isNetworkAvailable()) {
                    if (presenter != null) {
                        presenter.loadPage(authorId, pageIndex, userStatus);
                    }
                } else {
                    // Without a network, the load-more footer is finished with the network message
                    // so it does not keep spinning.
                    XRecyclerViewUtils.setLoadingDoneHint(
                            fenravoRecyclerView, getString(R.string.network_unable));
                    showNetworkError();
                }
            }
        });
        setViewPadding(fenravoRecyclerView, false, true);
        final LinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getContext());
        fenravoRecyclerView.setLayoutManager(mLayoutManager);
        fenravoItemAdapter = new FenravoItemAdapter();
        fenravoItemAdapter.setItemListener(this);
        // Select mode follows the current visibility hint; setUserVisibleHint keeps it in step
        // afterwards.
        fenravoItemAdapter.setSelectMode(getUserVisibleHint());
        // The status display is set only when a cached user exists, and is on only when this list
        // belongs to that user.
        UserInfo mineUserInfo = SocialManager.getInstance().getCachedUserInfo();
        if (mineUserInfo != null) {
            fenravoItemAdapter.setShowStatus(authorId == mineUserInfo.getAccountId());
        }
        fenravoRecyclerView.setAdapter(fenravoItemAdapter);
        fenravoRecyclerView.addItemDecoration(new FenravoItemAdapter.SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.ej)));
        fenravoRecyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
        // No offscreen item views are cached, and view types 3 and 5 are never pooled, so their
        // holders are always recreated.
        fenravoRecyclerView.setItemViewCacheSize(0);
        fenravoRecyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        fenravoRecyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
        fenravoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition returns -1 when nothing is laid out, which the cur
                // >= 0 check skips.
                int cur = mLayoutManager.findFirstVisibleItemPosition();
                if (lastFirstVisiblePosition != cur) {
                    if (cur >= 0) {
                        lastFirstVisiblePosition = cur;
                        // Cancels the pending tracking for the previous top item, so only an item
                        // that stays first for the full delay is reported.
                        if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
                            scrollSubscription.unsubscribe();
                        }
                        // Track the first visible item once it has stayed on top for 1.5 s
                        scrollSubscription = rx.Observable.just("scroll")
                                .delay(1500L, TimeUnit.MILLISECONDS)
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    // Releases the finished timer; scrollSubscription may already
                                    // point to a newer subscription by then.
                                    @Override
                                    public void onCompleted() {
                                        if (scrollSubscription != null) {
                                            scrollSubscription.unsubscribe();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        scrollSubscription.unsubscribe();
                                    }

                                    @Override
                                    public void onNext(String s) {
                                        // Reads the field at fire time; it still equals cur,
                                        // because any change of the top item would have cancelled
                                        // this subscription. Example: top item 4 for 1.5 s tracks
                                        // item 4, while moving to 5 after 1 s cancels it and
                                        // tracks 5 after another 1.5 s.
                                        FenravoItem item = fenravoItemAdapter.getItem(lastFirstVisiblePosition);
                                        if (item != null) {
                                            EventTracker.trackView(item.fenravoId);
                                        }
                                    }
                                });
                    }
                }
            }
        });
        // Runs last because loadItems may call showEmptyView, which needs emptyView, tipLayout and
        // fenravoRecyclerView to be looked up already.
        loadItems();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            setDataLoaded(true);
        }
    }

    /**
     * 11001 is the request code used in onOpenDetail, which sends -102 as fenravo_tab. Both
     * handled results only redraw the list. A 11001 result without data, and a 11003 result that
     * is not RESULT_OK, go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index;
        if (11001 == requestCode && data != null) {
            index = data.getIntExtra("fenravo_tab", -1);
            Logger.d("onActivityResult tab:" + index + " fenravoTab:" + fenravoTab);
            if (index == -102) {
                data.getIntExtra("fenravo_index", -1);
                if (fenravoItemAdapter != null) {
                    fenravoItemAdapter.notifyDataSetChanged();
                }
            }
        } else if (11003 == requestCode && resultCode == Activity.RESULT_OK) {
            if (fenravoItemAdapter != null) {
                fenravoItemAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always false.
     */
    public boolean isMultiSelectAllowed() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            fenravoTab = getArguments().getInt("user_data");
            authorId = getArguments().getInt("account_id");
            userStatus = getArguments().getInt("user_status");
            isSelf = userStatus == 0;
        }
        if (null != presenter) {
            presenter.reset();
        }
        presenter = new UserInfoPresenter(this, UserCenterDataSourceImpl.getInstance());
        Logger.d("onAttach fenravoTab:" + fenravoTab + " mAuthorId:" + authorId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.jp) {
            if (id == R.id.o5) {
                if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()
                        || SocialManager.getInstance().getCachedUserInfo() == null
                        || authorId != SocialManager.getInstance().getCachedUserInfo().getAccountId() || fenravoItemAdapter.getItemCount() != 0) {
                    if (!SocialManager.getInstance().isLoggedIn() && isSelf) {
                        new SocialOptionsDialog(getContext(), false).show();
                    }
                } else {
                    (new ContributeDialog(getContext())).show();
                }
            }
        } else {
            fenravoItemAdapter.setEditing(true);
            if (getActivity() instanceof UserDetailActivity) {
                ((UserDetailActivity) getActivity()).setBottomBarVisible(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof UserHomeFragment) {
            userHomeFragment = (UserHomeFragment) getParentFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(fenravoTab);
        if (fenravoRecyclerView != null) {
            fenravoRecyclerView.destroy();
            fenravoRecyclerView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.reset();
            presenter = null;
        }
        contentView = null;
        Logger.d(fenravoTab);
    }

    @Override
    public void onItemAction(int index, FenravoItem item, int actionId) {
        if (presenter != null) {
            presenter.sendUserAction(item, actionId);
        }
    }

    @Override
    public void onItemClick(int index, FenravoItem item) {
        List<FenravoItem> editItems = new ArrayList();
        editItems.add(item);
        presenter.deleteItems(editItems, authorId);
    }

    @Override
    public void onItemMoved(FenravoItem item, int fromPos, int toPos) {
    }

    @Override
    public void onItemChildClick(int pos, FenravoItem item, View targetView, View anchor) {
    }

    @Override
    public void onMediaClick(int pos, FenravoItem item, View gestureView, Rect rect) {
        if (item.fenravoType == 5) {
            if (isSelf) {
                ShowVideoActivity.start(this, item, -117, authorId);
            } else {
                ShowVideoActivity.start(this, item, -102, authorId);
            }
        } else {
            ShowFenravoCardActivty.start(getActivity(), item, gestureView, rect);
        }
    }

    @Override
    public void onItemDismissed(FenravoItem item) {
        if (fenravoItemAdapter != null) {
            fenravoItemAdapter.removeItem(item);
            presenter.removeCachedItem(authorId, item);
        }
    }

    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean isFav) {
        Logger.d("onEditItemSelect isSelect:" + isFav + " fenravoId:" + item.fenravoId);
        if (isFav) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    @Override
    public void onMultiPhotoClick(FenravoItem item, int pos, View menuView) {
        // Opens the card viewer at photo index pos with tab -102.
        ShowFenravoCardActivty.startAtIndex(getContext(), item, pos, -102);
    }

    @Override
    public void onOpenDetail(int pos, FenravoItem item, boolean isMultiple) {
        if (item.status != 1) {
            Logger.w("onFenravoItemClick bad status!  item:" + item);
        } else {
            EventReporter.reportDetailPage(getContext(), item.fenravoId);
            JCVideoPlayer.releaseAllVideos();
            Logger.d("onFenravoItemClick mAuthorId:" + authorId + " position:" + pos);
            Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
            intent.putExtra("fenravo_tab", -102);
            intent.putExtra("fenravo_tab_item", authorId);
            // The adapter position is mapped through getRealPosition before it is sent as
            // fenravo_index.
            intent.putExtra("fenravo_index", fenravoItemAdapter.getRealPosition(pos));
            startActivityForResult(intent, 11001);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        common.util.log.Logger.trace();
        if (presenter != null) {
            presenter.refreshAuthor(authorId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("onPause fenravoTab:" + fenravoTab);
        BaseActivity.pauseVideoIn(contentView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (fenravoItemAdapter != null) {
            fenravoItemAdapter.setSelectMode(isVisibleToUser);
        }
    }

    @Override
    public void onVideoReplay() {
    }

    @Override
    public void onFollowClick(int pos, boolean newState) {
    }

    @Override
    public void onAuthorClick(int pos, String topicTitle, String url) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onVideoFullscreen() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefreshComplete() {
        if (isAdded() && !isEditing() && !isLocked()) {
            if (fenravoRecyclerView != null) {
                fenravoRecyclerView.loadMoreComplete();
                fenravoRecyclerView.refreshComplete();
            }
            if (fenravoItemAdapter != null) {
                if (fenravoItemAdapter.getItemCount() == 0) {
                    showEmptyView();
                } else {
                    if (isSelf) {
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                    fenravoItemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void showDeleteResult(boolean success) {
        if (success) {
            Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
        }
        selectedItems.clear();
    }

    public void setPostNum(int mPostNum) {
        postNum = mPostNum;
        updatePostNumText();
    }

    @Override
    public boolean isNetworkAvailable() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    public void showLoadingTag() {
        Logger.d("showLoadingTagView");
        emptyView.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * fenravoTab is stored as user_data, authorId as account_id and userStatus as user_status,
     * where 0 marks the viewer's own list.
     */
    public static UserCenterFragment newInstance( int fenravoTab, int authorId, int userStatus) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle args = new Bundle();
        args.putInt("user_data", fenravoTab);
        args.putInt("account_id", authorId);
        args.putInt("user_status", userStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the list. The own list shows no_login when a user exists but is not logged in and
     * contents_empty otherwise; other authors' lists show no_posts.
     */
    public void showEmptyView() {
        Logger.d("showEmptyView");
        emptyView.setVisibility(View.VISIBLE);
        fenravoRecyclerView.setVisibility(View.GONE);
        if (isSelf) {
            tipLayout.setVisibility(View.GONE);
            if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
                emptyText.setText(R.string.no_login);
            } else {
                emptyText.setText(R.string.contents_empty);
            }
        } else {
            emptyText.setText(R.string.no_posts);
        }
    }

    private void onFenravoCountChanged(int count) {
    }

    @Override
    public void removeItems(List<FenravoItem> items) {
        Logger.d("removeLocalFenravoItems");
        if (items.size() > 0) {
            fenravoItemAdapter.removeItems(items);
            if (fenravoItemAdapter.getItemCount() == 0) {
                // Worked case: with postNum 25, removing 5 items that empty the adapter gives
                // postNum 20, pageIndex 0 and a fresh load. If postNum is 5 or less, the empty
                // view is shown and postNum is left unchanged.
                if (postNum > items.size()) {
                    postNum -= items.size();
                    updatePostNumText();
                    pageIndex = 0;
                    reloadItems();
                } else {
                    showEmptyView();
                }
            } else {
                postNum -= items.size();
                updatePostNumText();
            }
        }
    }

    @Override
    public void showLoading(boolean loading) {
        locked = loading;
    }

    @Override
    public void showEmpty() {
        if (isAdded() && !isEditing() && !isLocked()) {
            if (fenravoItemAdapter != null && fenravoItemAdapter.getItemCount() != 0) {
                fenravoRecyclerView.refreshComplete();
                fenravoRecyclerView.setVisibility(View.VISIBLE);
                if (isSelf) {
                    tipLayout.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public int getItemCount() {
        return 20;
    }

    @Override
    public void showItemsAt(List<FenravoItem> items, int fetchedCount, boolean firstPage) {
        if (fenravoRecyclerView != null && fenravoItemAdapter != null && isAdded()) {
            if (firstPage) {
                fenravoItemAdapter.clear();
            }
            pageIndex++;
            if (fenravoRecyclerView != null) {
                if (items.size() > 0) {
                    // The displayed post count comes from the first item's injoys field, not from
                    // fetchedCount.
                    setPostNum(items.get(0).injoys);
                    fenravoRecyclerView.setPullRefreshEnabled(false);
                    String hintTemplate = getContext().getString(R.string.refresh_content_done);
                    String newText = String.format(hintTemplate, fetchedCount);
                    XRecyclerViewUtils.setRefreshStatusText(fenravoRecyclerView, newText);
                } else {
                    fenravoRecyclerView.refreshComplete();
                }
                fenravoRecyclerView.loadMoreComplete();
            }
            if (fenravoItemAdapter != null) {
                // showItems sets this after it asks for a reload. The first result with a positive
                // fetchedCount then replaces the cached entries instead of being appended to them.
                if (needsRefresh && fetchedCount > 0) {
                    fenravoItemAdapter.clear();
                    needsRefresh = false;
                }
                fenravoItemAdapter.addItems(items);
                fenravoItemAdapter.logItems(fenravoTab);
                fenravoItemAdapter.notifyDataSetChanged();
                onFenravoCountChanged(fetchedCount);
            } else {
                Logger.d("fenravoItemAdapter is null");
            }
            if (items.size() <= 0) {
                fenravoRecyclerView.setNoMore(true);
            }
        }
    }

    @Override
    public void showInsertedItems(List<FenravoItem> items, int[] insertPositionAndChangedItems, boolean removeAny) {
        if (fenravoRecyclerView != null && fenravoItemAdapter != null && isAdded()) {
            fenravoItemAdapter.insertItems(items, insertPositionAndChangedItems, removeAny);
            fenravoItemAdapter.logItems(fenravoTab);
        }
    }

    @Override
    public void showItems(List<FenravoItem> items) {
        if (fenravoRecyclerView != null) {
            fenravoRecyclerView.loadMoreComplete();
        }
        if (fenravoItemAdapter != null) {
            fenravoItemAdapter.addItems(items);
            fenravoItemAdapter.logItems(fenravoTab);
            fenravoItemAdapter.notifyDataSetChanged();
        } else {
            Logger.d("fenravoItemAdapter is null");
        }
        // Reload from the network when the cache is empty, stale or the network is available
        boolean needsReload = items.isEmpty();
        if (!items.isEmpty()) {
            fenravoRecyclerView.setPullRefreshEnabled(false);
            long updateInterval = System.currentTimeMillis() - items.get(0).createTime;
            Logger.d("putLocalFenravoItems, updateInterval:" + updateInterval);
            if (isNetworkAvailable() || updateInterval > 3600000) {
                needsReload = true;
                fenravoRecyclerView.setPullRefreshEnabled(true);
            }
        }
        UserInfo mineUserInfo = SocialManager.getInstance().getCachedUserInfo();
        // The viewer's own list always reloads. needsRefresh is set after the request, so the next
        // showItemsAt with a positive fetchedCount replaces these items.
        if (needsReload || (mineUserInfo != null && authorId == mineUserInfo.getAccountId())) {
            reloadItems();
            needsRefresh = true;
        }
    }

    @Override
    public void updateItem(FenravoItem item, boolean isSuccess) {
        if (!isSuccess) {
            item.setUserAction(-1);
            if (fenravoItemAdapter != null) {
                fenravoItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showAccount(Account info) {
        if (userHomeFragment != null) {
            userHomeFragment.updateAccountInfo(info);
        }
        App.getInstance().getSettings().fetchUserProfile(info.getAccountId()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((userInfo) -> {
            if (userHomeFragment != null) {
                userHomeFragment.bindUserDetails(userInfo);
            }
        }, Throwable::printStackTrace);
    }

    @Override
    public void showUserStats(StatusResult status) {
        if (userHomeFragment != null) {
            userHomeFragment.updateFollowStatus(status);
        }
    }
}
