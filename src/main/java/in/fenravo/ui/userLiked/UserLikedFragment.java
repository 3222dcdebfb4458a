/*
 * Shows a paged list of items liked by one account and drives paging through UserLikedPresenter. A
 * page loads each time the fragment becomes visible and on each load-more. Results come back
 * through putItems, showLoadResult and showError. The page counter starts at 1 and moves forward
 * only when a page brings items, and an empty page switches load-more off. A scroll listener
 * reports a view for whichever item stays first on screen for a short dwell. Item taps open
 * detail, card, video or author screens, and some of their results redraw the list in
 * onActivityResult.
 */
package in.fenravo.ui.userLiked;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.FenravoItemAdapter;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserLikedFragment extends BaseContentFragment implements HomeItemListener,
        UserLikedView, View.OnClickListener{


    private XRecyclerView recyclerView;
    private TextView emptyView;

    private HomeFeedAdapter adapter;

    private UserLikedPresenter presenter;

    /**
     * Read from the "account_id" argument. It is the account whose likes are loaded, and putItems
     * compares it with the logged-in account.
     */
    private int authorId;
    /**
     * Only affects which empty-state text showError picks.
     */
    private boolean isSelfHome;
    /**
     * Next page to request. It rises only in putItems when a page has items, so a failed or empty
     * load asks for the same page again.
     */
    private int page = 1;
    /**
     * Top position last seen by the scroll listener. Starting at -1 means the first scroll that
     * shows position 0 still counts as a change.
     */
    private int lastPosition = -1;
    /**
     * Pending dwell timer. It is replaced whenever the top position changes.
     */
    private Subscription subscription;

    public UserLikedFragment() {
        common.util.log.Logger.trace();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initViews() {

        emptyView = contentView.findViewById(R.id.ac1);
        emptyView.setOnClickListener(this);

        recyclerView = contentView.findViewById(R.id.t1);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                Logger.d("onLoadMore page:" + page);
                // Without a network no request is made: the footer shows the unavailable hint and
                // release shows a toast.
                if (isReady()) {
                    if (presenter != null) {
                        presenter.loadLikedItems(authorId, page, 10);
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
        adapter = new HomeFeedAdapter();
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new FenravoItemAdapter.SpaceItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.ej)));
        // Pull-to-refresh is off, so the list only grows through load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setItemViewCacheSize(0);

        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));

        // A maximum of zero means views of types 3 and 5 are never kept in the pool and are
        // created anew each time they are bound.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns -1 when nothing is laid out, and such
                // scrolls are ignored.
                if (lastPosition != position && position >= 0) {
                    lastPosition = position;
                    // Cancelling the previous timer means only a position that stays on top for
                    // the whole delay is tracked. Scrolling quickly past 2, 3 and 4 reports only
                    // 4.
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                    // track the first visible item once it has stayed on top for 1.5s
                    subscription = Observable.just("scroll")
                            .delay(1500L, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                    subscription.unsubscribe();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    subscription.unsubscribe();
                                }

                                @Override
                                public void onNext(String s) {
                                    // lastPosition is read when the timer fires. Any change of top
                                    // position would have cancelled this timer, so it still points
                                    // at the item that stayed on top.
                                    FenravoItem feed = adapter.getItem(lastPosition);
                                    if (feed != null) {
                                        EventTracker.trackView(feed.fenravoId);
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // The current value of page is sent, not 1. After page 1 has arrived, page is 2, so
        // becoming visible again loads and appends page 2.
        if (visible) {
            presenter.loadLikedItems(authorId, page, 10);
            setDataLoaded(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11001 is the detail screen started by onOpenDetail. Only the -111 marker this
        // fragment sets causes a full redraw.
        if (11001 == requestCode && data != null) {
            int tab = data.getIntExtra("fenravo_tab", -1);
            Logger.d("onActivityResult tab:" + tab);
            if (tab == -111) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ((11002 == requestCode || 11003 == requestCode) && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on every attach. The arguments are reread and a new presenter is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getArguments() != null) {
            authorId = getArguments().getInt("account_id");
            isSelfHome = getArguments().getBoolean("is_self_home", false);
        }
        // Resetting the old presenter drops its view, so results still in flight from it no longer
        // reach this fragment.
        if (presenter != null) {
            presenter.reset();
        }
        presenter = new UserLikedPresenterImpl(this, UserLikedCache.getInstance());
        Logger.d("onAttach mAuthorId:" + authorId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the field makes putItems and showError return early for results that arrive
        // after destruction.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }

    }

    @Override
    public void release() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    /**
     * The keys written here must match the ones onAttach reads.
     */
    public static UserLikedFragment newInstance(int accountId, boolean isHome) {
        UserLikedFragment fragment = new UserLikedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_id", accountId);
        bundle.putBoolean("is_self_home", isHome);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // Results can arrive after the fragment has left its activity, so the check stops views
        // from being touched then.
        if (!isAdded() || recyclerView == null) {
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            // The own-profile view with no one logged in gets the login hint. Every other case
            // gets the no-collections text.
            if (isSelfHome && !SocialManager.getInstance().isLoggedIn()) {
                emptyView.setText(R.string.no_login);
            } else {
                emptyView.setText(R.string.no_collections);
            }
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void showLoadResult() {
        Logger.d("showLoadResult");
        if (!isAdded()) {
            return;
        }
        if (adapter.getItemCount() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onMultiPhotoClick(FenravoItem item, int position, View view) {
        // Passes the same -111 marker that onOpenDetail and onMediaClick use for this screen.
        ShowFenravoCardActivty.startAtIndex(getContext(), item, position, -111);
    }

    @Override
    public void onItemDismissed(FenravoItem item) {
        if (adapter != null) {
            adapter.removeItem(item);
        }
    }

    @Override
    public void onItemMoved(FenravoItem item, int fromIndex, int toIndex) {

    }

    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean favorite) {

    }


    @Override
    public void onFollowResult(boolean follow) {
        int tips = follow ? R.string.follow_success : R.string.follow_fail;
        Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void putItems(List<FenravoItem> items, int length) {
        Logger.d("putPullUpFenravoItems joysSize:" + length);
        if(recyclerView == null || adapter == null || !isAdded()){
            return;
        }
        recyclerView.loadMoreComplete();
        if (items.size() > 0) {
            // Page 1 replaces whatever the adapter held, so reloading from the first page does not
            // duplicate items.
            if (page == 1) {
                adapter.clearItems();
            }

            // Only when viewing the logged-in user's own likes, each item's id is written with 0
            // into the "joke_user_action_table" preferences.
            if (authorId > 0 && authorId == SocialManager.getInstance().getAccountId()) {
                for (FenravoItem item : items) {
                    SharedPrefsUtils.putInt3(getContext(), "joke_user_action_table", String.valueOf(item.fenravoId),
                            0);
                }
            }
            page++;
            adapter.appendItems(items);
            adapter.notifyDataSetChanged();
        } else {
            // An empty page ends paging. Nothing in this class turns load-more back on.
            recyclerView.setNoMore(true);
            recyclerView.setLoadingMoreEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVideoReplay() {

    }

    @Override
    public void prepare() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onItemChildClick(int position, FenravoItem item, View view, View target) {

    }

    @Override
    public void onItemClick(int position, FenravoItem feed) {
        HomeItemCallbacks.onItemClicked(this, position, feed);
    }

    @Override
    public void onOpenDetail(int position, FenravoItem feed, boolean isOpen) {
        // All playing videos are released before the detail screen opens. The -111 marker, the
        // author id and the position go as extras, and onActivityResult checks request 11001 for
        // the marker.
        EventReporter.reportDetailPage(getContext(), feed.fenravoId);
        JCVideoPlayer.releaseAllVideos();
        Logger.d("onFenravoItemClick mAuthorId:" + authorId + " position:" + position);
        Intent data = new Intent(getContext(), FenravoDetailActivity.class);
        data.putExtra("fenravo_tab", -111);
        data.putExtra("fenravo_tab_item", authorId);
        data.putExtra("fenravo_index", position);
        startActivityForResult(data, 11001);
    }

    @Override
    public void onItemAction(int position, FenravoItem feed, int action) {
        if (presenter != null) {
            presenter.likeItem(feed, action);
        }
    }

    @Override
    public void onMediaClick(int position, FenravoItem feed, View view, Rect dirty) {
        // Items of type 5 open the video screen with the -111 marker and the author id. All other
        // items open the card viewer anchored to the tapped view.
        if (feed.fenravoType == 5) {
            ShowVideoActivity.start(this, feed, -111, authorId);
        } else {
            ShowFenravoCardActivty.start(getActivity(), feed, view, dirty);
        }
    }

    @Override
    public void onFollowClick(int authorId, boolean follow) {
        if (presenter != null) {
            presenter.setFollow(authorId, follow);
        }
    }

    @Override
    public void onAuthorClick(int id, String title, String imageUrl) {
        // Started with request 11002, which onActivityResult answers by redrawing the list on
        // RESULT_OK.
        UserCenterActivity.startFromFragment(this, 11002, id, title, imageUrl, false);
    }

    @Override
    public void onVideoFullscreen() {

    }
}
