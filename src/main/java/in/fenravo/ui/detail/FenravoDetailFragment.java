/*
 * Shows one item's detail page: a recycler list whose adapter holds the item card, a paged comment
 * list and an optional ad slot. It is driven by a presenter that onCreate registers with this view
 * and a repository, and that onDestroy discards. The presenter answers through the view methods
 * such as setComments, setAdItem and showCommentResult, while row events arrive through
 * itemListener. A loop of message 20 on handler polls the card's video position and posts watched
 * time to the presenter as a reward action. When the host activity reports a selected page,
 * selectPage loads ads, follow state and reward info and passes the id on to the card's play
 * state.
 */
package in.fenravo.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.u.ItemActionDialog;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.link.FbLinksActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoDetailCardLayout;
import in.fenravo.widget.RewardPopupView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FenravoDetailFragment extends BaseContentFragment implements DetailPageView {

    XRecyclerView recyclerView;

    DetailCommentAdapter adapter;

    private TextView emptyView;

    LinearLayoutManager layoutManager;

    FenravoItem fenravoItem;
    private DetailView presenter;

    /**
     * Next comment page to request; it starts at 1 and advances only when setComments receives a
     * non-empty list.
     */
    private int page = 1;
    /**
     * Tab id from the arguments, -1 when absent; initViews turns specific values into two adapter
     * flags.
     */
    private int fenravoTab = -1;
    /**
     * Local copy of the comment being uploaded; postComment fills it and showCommentResult
     * completes it with the server id.
     */
    private FenravoComment pendingComment = null;

    /**
     * Makes release show its network toast at most once per fragment instance.
     */
    private boolean networkErrorShown = false;

    protected FenravoDetailCardLayout cardLayout;

    /**
     * Becomes true once a page shorter than getPageSize arrives; from then on onLoadMore stops
     * requesting pages and only shows the end hint.
     */
    private boolean hasMoreComment = false;
    /**
     * Id last passed to the card's play state; selectPage skips an id equal to it.
     */
    private int selectedPage;

    /**
     * Playback accounting in milliseconds: seekTime is skipped time not yet reported,
     * previousPlayTime the furthest position seen, reportPlayTime the position at the last report,
     * reportSeekTime the skipped time already reported, and videoDuration stays 0 until known.
     */
    private int seekTime = 0;
    private int previousPlayTime = 0;
    private int reportPlayTime = 0;
    private int reportSeekTime = 0;
    private int videoDuration = 0;
    /**
     * Registered with FenravoDetailActivity in onCreate and removed in onDestroy, so page switches
     * in that host reach selectPage.
     */
    private PageSelectListener pageChangeListener = new PageSelectListener() {
        @Override
        public void onPageSelected(int fenravoId) {
            selectPage(fenravoId);
        }
    };
    /**
     * Comes from the fenravo_video_percent argument and is used up once in initViews.
     */
    private boolean videoPercentEnabled = false;

    @Override
    public boolean isReady() {
        // Ready only while the device has a network connection.
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void prepare() {

    }

    @Override
    public int getPageSize() {
        // Comment page size; setComments treats any shorter page as the last one.
        return 20;
    }

    /**
     * Runs on each message 20. It decides whether enough new watch time has passed to report,
     * posts it, and schedules the next check. Any queued check is cancelled first, so only one is
     * ever pending.
     */
    private void checkPlayTime() {
        handler.removeMessages(20);
        if (presenter == null) {
            return;
        }
        // The card is looked up lazily because it may not be bound yet; without it nothing is
        // rescheduled, so polling pauses until another video event posts message 20.
        if (cardLayout == null) {
            cardLayout = (FenravoDetailCardLayout) recyclerView.findViewById(R.id.nr);
        }
        if (cardLayout == null) {
            Logger.d("checkPlayTime, detailCardLayout == null");
            return;
        }
        int playTime = cardLayout.getVideoPlayingTime();
        // Interval by duration: unknown (0) gives 5 s, up to 60 s gives half the duration (40000
        // ms gives 20000 ms), and anything longer or negative gives 60 s.
        int checkInterval = 5 * 1000;
        if (videoDuration == 0) {
            checkInterval = 5 * 1000;
        } else if (videoDuration > 0 && videoDuration <= 60 * 1000) {
            checkInterval = (int) (videoDuration * 0.5);
        } else {
            checkInterval = 60 * 1000;
        }
        previousPlayTime = Math.max(playTime, previousPlayTime);
        Logger.d("checkPlayTime, previous:" + previousPlayTime + ", report:" + reportPlayTime + ", play:" + playTime
                + ", duration:" + videoDuration + ", seek:" + seekTime + ", check_interval:" + checkInterval);
        boolean needReport = false;
        // Before the first report, more than 30 s of play beyond skipped time also triggers a
        // report; otherwise play since the last report, less skipped time, must exceed the
        // interval. Example: interval 20000, previousPlayTime 20100, nothing reported or skipped:
        // 20100 > 20000, so it reports.
        if (reportPlayTime == 0 && previousPlayTime - reportPlayTime - seekTime > 30 * 1000) {
            needReport = true;
        } else if (previousPlayTime - reportPlayTime - seekTime > checkInterval) {
            needReport = true;
        }
        if (needReport) {
            // The reward is the furthest position minus all skipped time, reported and unreported,
            // so it is cumulative rather than only the part since the last report; it is sent in
            // whole seconds, so 20100 becomes 20.
            int reward = previousPlayTime - seekTime - reportSeekTime;
            Logger.i("checkPlayTime, reward: " + reward);
            presenter.postRewardAction(102, reward / 1000, fenravoItem.fenravoId);
            // report视频播放时长, previous包含总seek时长
            reportPlayTime = previousPlayTime;
            // Skipped time moves from the pending counter into the reported total, so the next
            // interval test starts from zero skips.
            reportSeekTime += seekTime;
            seekTime = 0;
        } else {
            // No report: the wait shrinks to the time still missing. Example: interval 20000,
            // playTime 15000, nothing reported or skipped leaves 5000, so the next check runs
            // after 5100 ms.
            checkInterval -= playTime - reportPlayTime - seekTime;
        }
        // Never poll more often than every 2.5 s.
        if (checkInterval < 2.5 * 1000) {
            checkInterval = 2500;
        }
        Logger.d("checkPlayTime, check_interval:" + checkInterval + ", reportPlayTime:" + reportPlayTime + ", reportSeekTime:" + reportSeekTime);
        // Polling stops once the furthest position equals a known duration, which the completion
        // event sets; with duration 0 it keeps going.
        if (previousPlayTime != videoDuration || videoDuration == 0) {
            handler.sendEmptyMessageDelayed(20, 100 + checkInterval);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eb;
    }

    /**
     * Receives events from the adapter's rows; besides navigation, it feeds video events into the
     * playback accounting.
     */
    protected DetailListener itemListener = new DetailListener() {
        @Override
        public void onPageReady() {
            // Comments are loaded only once the card reports itself ready.
            loadComments();
        }

        @Override
        public void onPageClosed() {
            if (getActivity() instanceof FenravoDetailActivity) {
                ((FenravoDetailActivity) getActivity()).focusCommentInput();
            } else if (getActivity() instanceof FbLinksActivity) {
                ((FbLinksActivity) getActivity()).resetCommentBar();
            }
        }

        @Override
        public void onItemClick(int fenravoId, FenravoItem item, int action) {
            postUserAction(action);
        }

        @Override
        public void onItemVisible(int position, FenravoItem item, View view, Rect rect) {
            ShowFenravoCardActivty.start(getActivity(), item, view, rect);
        }

        @Override
        public void onItemTransition(int position, FenravoItem item, View fenravoIdView, View imageView) {
        }

        @Override
        public void onItemMenu(FenravoItem item, int position, View anchor) {
            ShowFenravoCardActivty.startAtIndex(getContext(), item, position, -106);
        }

        @Override
        public void onCommentAction(FenravoComment comment, int position) {
            likeComment(comment, position);
        }

        @Override
        public void onUserClick(int userId, String userName, String imageUrl) {
            // Request code 11002 is matched in onActivityResult, which then redraws the whole
            // list.
            UserCenterActivity.startFromFragment(FenravoDetailFragment.this, 11002, userId, userName, imageUrl, false);
        }

        @Override
        public void onCommentClick(FenravoComment comment) {
            // Request code 11 brings back the comment's new like and reply counts through
            // onActivityResult.
            CommentDetailActivity.startForResult(FenravoDetailFragment.this, comment, fenravoItem, 11);
        }

        @Override
        public void onItemAction(FenravoItem item, int what, int playTime) {
            // 仅处理视频上报
            if (what == 103) {
                // A start-play position beyond the furthest seen counts as skipped time; for
                // example, previous 10000 and playTime 25000 add 15000 to seekTime, and a check is
                // rescheduled 2.5 s out.
                if (previousPlayTime < playTime) {
                    seekTime += (playTime - previousPlayTime);
                    handler.removeMessages(20);
                    handler.sendEmptyMessageDelayed(20, 2500);
                }
                Logger.v("startPlayVideo, playTime:" + playTime + ", previous:" + previousPlayTime + ", seek:" + seekTime);
                previousPlayTime = Math.max(previousPlayTime, playTime);
            } else if (what == 101) {
                // Completion: the given time becomes the duration only if none was known. The
                // whole video is then marked watched and checked at once, after which
                // checkPlayTime stops rescheduling unless the duration is 0.
                if (videoDuration == 0) {
                    videoDuration = playTime;
                }
                Logger.v("autoComplete, duration:" + videoDuration);
                previousPlayTime = videoDuration;
                handler.sendEmptyMessage(20);
            } else if (what == 104) {
                // A seek by click only advances the furthest position; it is not counted as
                // skipped time.
                previousPlayTime = Math.max(previousPlayTime, playTime);
                Logger.v("clickSeekVideo, playTime:" + playTime + ", previous:" + previousPlayTime);
            } else if (what == 102) {
                // Once the duration is known, the first check is scheduled after 30 s, or after
                // half the duration for videos up to 60 s (50000 ms gives 25000, posted at 25100).
                // A zero duration schedules nothing.
                videoDuration = playTime;
                if (videoDuration == 0) {
                    return;
                }
                int checkDelay = 30 * 1000;
                if (videoDuration <= 60 * 1000) {
                    checkDelay = (int) (videoDuration * 0.5);
                }
                handler.removeMessages(20);
                handler.sendEmptyMessageDelayed(20, checkDelay + 100);
                Logger.v("videoDuration, duration:" + videoDuration + ", delay:" + checkDelay);
            }
        }
    };

    public FenravoDetailFragment() {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        };
    }

    /**
     * Handles only message 20. It is created without a Looper argument, so it runs on the thread
     * that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 20) {
                checkPlayTime();
            }
        }
    };

    public boolean shouldShowAds() {
        // Needs fenravoItem set. Types 12 and 13 never show ads, and the user country must be "in"
        // with a positive verifyLevel.
        return fenravoItem.fenravoType != 12
                && fenravoItem.fenravoType != 13
                && TextUtils.equals(App.getInstance().getUserCountry(), "in")
                && fenravoItem.verifyLevel > 0;
    }

    /**
     * Waits 200 ms, then asks the presenter for an ad on the main thread. The null check skips the
     * request if onDestroy has already cleared the presenter, and errors are ignored.
     */
    public void loadAds() {
        Observable.just("").delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                Logger.d("loadAds: " + presenter);
                if (presenter != null) {
                    presenter.loadAd();
                }
            }
        });
    }

    /**
     * Does nothing once the presenter has been cleared.
     */
    void loadComments() {
        if (presenter != null) {
            presenter.loadComments();
        }
    }

    /**
     * Hides the host's comment bar and share controls and swaps the list for the empty view.
     */
    public void showEmptyState() {
        if (getActivity() instanceof FenravoDetailActivity) {
            ((FenravoDetailActivity) getActivity()).hideCommentBarAndShare();
        } else if (getActivity() instanceof FbLinksActivity) {
            ((FbLinksActivity) getActivity()).hideCommentBarAndShare();
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        Logger.d("onFragmentVisibleChange" + isVisible);
        // On becoming visible, it re-enables load more, reloads comments and programmatically
        // clicks the video player's start button.
        if (isVisible && presenter != null) {
            adapter.setLoadMore(true);
            presenter.refreshComments();
            if (cardLayout!=null && cardLayout.videoPlayer != null) {
                cardLayout.videoPlayer.startButton.performClick();
            }
            setDataLoaded(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Only OK results are handled here; anything else goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                if (data == null) {
                    return;
                }
                int commentId = data.getIntExtra("comment_id", 0);
                int likeCount = data.getIntExtra("comment_like_count", 0);
                int repliesCount = data.getIntExtra("reply_count", 0);
                // A missing comment_id defaults to 0 and is ignored.
                if (commentId != 0) {
                    adapter.updateComment(commentId, likeCount, repliesCount);
                }
            } else if (requestCode == 11002) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fenravoItem = getFenravoItemFromArguments(getArguments());

        // The presenter is created once per instance and given both this view and the repository.
        if (presenter == null) {
            presenter = new DetailPresenterImpl();
            presenter.register(this);
            presenter.register(DetailRepository.getInstance());
        }
        if (getActivity() instanceof FenravoDetailActivity) {
            ((FenravoDetailActivity) getActivity()).addPageListener(pageChangeListener);
        }
        // A negative follow value triggers a follow-status query for logged-in users;
        // showFollowStatus stores the answer on the item.
        if (fenravoItem.follow < 0 && SocialManager.getInstance().isLoggedIn()) {
            presenter.loadFollowStatus(fenravoItem.authorId);
        }

    }

    @Override
    public void onDestroy() {
        // Teardown order: reset the presenter, free the ad view held by the adapter, stop page
        // callbacks, then null the presenter so delayed work such as loadAds and checkPlayTime
        // returns early, and drop any queued check.
        if (presenter != null) {
            presenter.reset();
        }
        if (adapter != null) {
            FenravoADItem item = adapter.getAdItem();
            if (item != null && item.getAdView() != null) {
                App.getInstance().getAdManager().destroyAdView(item.getAdView());
            }
        }

        if (getActivity() instanceof FenravoDetailActivity) {
            ((FenravoDetailActivity) getActivity()).removePageListener(pageChangeListener);
        }
        presenter = null;
        handler.removeMessages(20);
        super.onDestroy();
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public FenravoItem getFenravoItem() {
        return fenravoItem;
    }

    @Override
    public FenravoComment getLastComment() {
        // Null until initViews has created the adapter.
        if (adapter != null) {
            return adapter.getLastComment();
        }
        return null;
    }

    @Override
    public void release() {
        // Toasts only while visible to the user; the flag is set even when no context is attached,
        // so the message is not retried.
        if (!networkErrorShown && getUserVisibleHint()) {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
            }
            networkErrorShown = true;
        }
    }

    /**
     * 根据id切换内容
     */
    public boolean selectPage(int id) {
        // Work for the page matching this fragment's item: load ads after a delay, then show or
        // fetch the author's follow state in the host, which is cast to FenravoDetailActivity.
        if (fenravoItem != null && id == fenravoItem.fenravoId) {
            Logger.d("notifyCurrentPageChanged current author: %s" + fenravoItem.authorName);
            loadAds();

            if (SocialManager.getInstance().isLoggedIn() && fenravoItem != null && presenter != null) {
                if (fenravoItem.follow < 0) {
                    presenter.loadFollowStatus(fenravoItem.authorId);
                    ((FenravoDetailActivity) getActivity()).setFollowVisibility(View.GONE);
                } else {
                    ((FenravoDetailActivity) getActivity()).updateFollowState(fenravoItem
                            .authorId, fenravoItem.follow);
                }
            }
        }

        // The play state changes only when the id differs from the last one applied, so repeating
        // the same id returns false. Reward info is requested only when ads are allowed, after
        // cardLayout has been found, which setRewardInfo relies on.
        if (recyclerView != null && id != selectedPage) {
            if (cardLayout == null) {
                cardLayout = (FenravoDetailCardLayout) recyclerView.findViewById(R.id.nr);
            }
            // Items with a non-positive fenravoId never update play state, and this method then
            // returns false.
            if (cardLayout != null && fenravoItem.fenravoId > 0) {
                // 播放当前状态
                cardLayout.updatePlayState(id);
                selectedPage = id;
                if (presenter != null && getFenravoItem() != null && shouldShowAds()) {
                    presenter.loadRewardInfo(SocialManager.getInstance().getUserToken(), getFenravoItem().fenravoId);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initViews() {
        Logger.i("initView,  ");
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.a1m);
        // The two boolean flags derive from specific tab ids passed in the arguments.
        adapter = new DetailCommentAdapter(itemListener, fenravoItem, fenravoTab == -101 || fenravoTab == -109, fenravoTab == -113);
        // One-shot: it is cleared after the first initViews, so recreated views don't set
        // auto-play pending again.
        if (videoPercentEnabled) {
            // 第一次进来显示百分比
            adapter.setAutoPlayPending(true);
            videoPercentEnabled = false;
        }
        layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(false);
        // onLoadMore requests the next page until a short page has arrived; after that, it waits 1
        // s and shows the end hint instead.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Logger.i("onRefresh");
            }

            @Override
            public void onLoadMore() {
                Logger.i("onLoadMore, hasMoreComment:" + hasMoreComment);
                if (presenter != null) {
                    if (!hasMoreComment) {
                        loadComments();
                    } else {
                        Observable.just("").delay(1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        // 加载完毕，提示没有了
                                        if (recyclerView != null) {
                                            XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.fenravo_load_empty));
                                        }
                                    }
                                });
                    }
                }
            }
        });
        emptyView = (TextView) contentView.findViewById(R.id.k1);
    }

    public boolean isDetailHeaderHidden() {
        return false;
    }

    /**
     * Without a presenter the action can't be sent, so the item's action resets to -1 and the list
     * redraws.
     */
    public void postUserAction(int action) {
        Logger.v("postUserAction userAction:" + action);
        if (presenter != null) {
            presenter.postUserAction(action);
        } else {
            fenravoItem.setUserAction(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void resetUserAction(boolean isLoading) {
        fenravoItem.setUserAction(-1);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the item both in the arguments and in the field; onCreate re-reads it from the
     * arguments, and the Bundle copy is what a recreated fragment gets back.
     */
    public static FenravoDetailFragment newInstance(int tabId, FenravoItem item) {
        FenravoDetailFragment fragment = new FenravoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_item", item);
        args.putInt("fenravo_tab", tabId);
        fragment.setArguments(args);
        fragment.fenravoItem = item;
        return fragment;
    }

    /**
     * Also fills fenravoTab and videoPercentEnabled as side effects. With no bundle, the field set
     * by newInstance is kept and the tab stays -1. It throws when no item is available, since the
     * rest of the fragment dereferences it without checks.
     */
    FenravoItem getFenravoItemFromArguments(Bundle bundle) {
        if (bundle != null) {
            fenravoTab = bundle.getInt("fenravo_tab", -1);
            fenravoItem = bundle.getParcelable("fenravo_item");
            videoPercentEnabled = bundle.getBoolean("fenravo_video_percent", false);
        }
        Logger.v("getFenravoItemFromArguments fenravoTab:" + fenravoTab);
        if (fenravoItem == null) {
            throw new IllegalStateException("injoyitem is null fenravoTab" + fenravoTab);
        }
        return fenravoItem;
    }

    @Override
    public void setComments(List<FenravoComment> comments) {
        // Ends the list's loading state first, whatever the result.
        recyclerView.refreshComplete();
        // Snapshot compared after the adapter has taken the comments.
        int commentCount = fenravoItem.commentCount;
        if (adapter != null) {
            // Example: a full page of 20 advances page and keeps load more on; a page of 7
            // advances page, turns load more off and sets hasMoreComment; an empty list leaves
            // page unchanged but also ends load more.
            if (!comments.isEmpty()) {
                page++;
            }
            if (comments.size() < getPageSize()) {
                // 当前加载的评论小于请求时，提示没有了
                adapter.setLoadMore(false);
                adapter.notifyDataSetChanged();
                hasMoreComment = true;
            } else {
                adapter.setLoadMore(true);
            }
            adapter.putComments(comments);
        }
        if (commentCount != fenravoItem.commentCount) {
            // 如果加载评论时评论数变化, 也刷新
            presenter.updateCommentCount();
        }
    }

    /**
     * 获取槽位广告数据
     */
    @Override
    public void setAdItem(FenravoADItem ad) {
        if (adapter != null) {
            adapter.putAdItem(ad);
        }
    }

    @Override
    public void showCommentResult(CommentResult result) {
        boolean success = false;
        // Success means a positive comment id; only then are points shown, but a toast appears
        // either way.
        if (result != null && result.getCommentId() > 0) {
            success = true;
            RewardPopupView.getInstance().showRewardPoint(getActivity(), result.getPoint());
        }

        int msgId = success ? R.string.detail_comment_success : R.string.detail_comment_failed;
        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();

        if (success && adapter != null) {
            // pendingComment is the copy built in postComment; it receives the server id and is
            // inserted into the list locally.
            pendingComment.commentId = result.getCommentId();
            adapter.addComment(pendingComment);

            // The first child is rebound if it is the card, so the item info shown there
            // refreshes.
            View child = recyclerView.getChildAt(0);
            if (child != null && child instanceof FenravoDetailCardLayout) {
                ((FenravoDetailCardLayout) child).bindItemInfo(fenravoItem);
            }
            // 当前评论成功
            int commentNum = SharedPrefsUtils.getInt(getActivity(), "fenravo_prefs", "comments_num", 0);
            Logger.v("showUploadCommentResult commentNum:" + commentNum);
            // Counts successful comments up to 6 in preferences and shows the share dialog on the
            // 3rd and 6th, because the counts 2 and 5 are read before the increment. At 6 the
            // counter stops changing.
            if (commentNum < 6) {
                if (commentNum == 2 || commentNum == 5) {
                    new DetailShareDialog(getActivity(), fenravoItem).show();
                }
                SharedPrefsUtils.putInt(getActivity(), "fenravo_prefs", "comments_num", ++commentNum);
            }
        }
    }

    @Override
    public void showFollowResult(boolean isRefresh) {
        int msgId = isRefresh ? R.string.follow_success : R.string.follow_fail;
        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    public void postComment(String comment) {
        // Items with status -1 are refused.
        if (fenravoItem == null || fenravoItem.status == -1) {
            Logger.e("can't comment! FENRAVO_ITEM_STATUS_REJECTED");
            return;
        }
        if (presenter != null) {
            // Kept in pendingComment until showCommentResult receives the result.
            pendingComment = new FenravoComment();
            pendingComment.comment = comment;
            // Author fields from the local user and a local time stamp in HH:mm dd/MM/yyyy fill
            // the copy that showCommentResult inserts; a second call before the result arrives
            // replaces it.
            UserInfo userInfo = SocialManager.getInstance().getUserInfo(getContext());
            pendingComment.accountId = userInfo.getAccountId();
            pendingComment.nickName = userInfo.getNickName();
            pendingComment.userImage = userInfo.getUserImage();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
            Date date = new Date(System.currentTimeMillis());
            pendingComment.formattedTime = sdf.format(date);

            presenter.uploadComment(comment);

            EventTracker.trackComment(fenravoItem.fenravoId);

        }
    }

    public void showMoreMenu(View anchor) {
        // The context is cast to BaseActivity for the dialog builder.
        ItemActionDialog.ItemActionDialogBuilder builder = new ItemActionDialog
                .ItemActionDialogBuilder((BaseActivity) getContext());
        builder.withItem(fenravoItem);
        builder.build().show();
    }

    @Override
    public void showFollowStatus(StatusResult bean) {
        if (bean != null) {
            Logger.v("updateFollowStatus follow:" + bean.getStatus());
            // Stored on the item, so a non-negative status lets selectPage show it later without a
            // new query.
            fenravoItem.follow = bean.getStatus();
            if (getActivity() instanceof FenravoDetailActivity) {
                ((FenravoDetailActivity) getActivity()).updateFollowState(fenravoItem.authorId, bean.getStatus().intValue());
            }
        }
    }

    @Override
    public void showRewardResult(int id, boolean like, int point) {
        Logger.v("showPostRewardResult, point:" + point);
        // Points are shown only while attached, only for a like, and only when positive.
        if (isAdded() && like && point > 0) {
            RewardPopupView.getInstance().showRewardPoint(getActivity(), point);
        }
    }

    public void likeComment(FenravoComment comment, int position) {
        if (presenter != null) {
            presenter.likeComment(comment, position);
        }
    }

    public void updateFollow(int authorId, boolean isFollow) {
        if (presenter != null) {
            presenter.updateFollow(authorId, isFollow);
        }
    }

    @Override
    public void setRewardInfo(RewardInfo2 info) {
        // Relies on cardLayout, which selectPage sets before it requests reward info.
        cardLayout.bindRewardInfo(info);
    }

    /**
     * bannerMode is stored as fenravo_video_percent, which makes initViews mark auto-play pending
     * once.
     */
    public static FenravoDetailFragment newInstance(int FENRAVO_TAB, FenravoItem fenravoItem, boolean bannerMode) {
        FenravoDetailFragment fragment = new FenravoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_item", fenravoItem);
        args.putInt("fenravo_tab", FENRAVO_TAB);
        args.putBoolean("fenravo_video_percent", bannerMode);
        fragment.setArguments(args);
        fragment.fenravoItem = fenravoItem;
        return fragment;
    }
}
