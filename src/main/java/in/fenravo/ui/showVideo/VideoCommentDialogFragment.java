package in.fenravo.ui.showVideo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.detail.DetailCommentAdapter;
import in.fenravo.ui.detail.DetailHelper;
import in.fenravo.ui.detail.DetailListener;
import in.fenravo.ui.detail.DetailPageView;
import in.fenravo.ui.detail.DetailPresenterImpl;
import in.fenravo.ui.detail.DetailRepository;
import in.fenravo.ui.detail.DetailShareDialog;
import in.fenravo.ui.detail.DetailView;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoCommentFragmentDialog;
import in.fenravo.widget.FenravoDetailCardLayout;
import in.fenravo.widget.LoadMoreFooter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom sheet listing the comments of one item. It is both the page view and the listener for its
 * own DetailPresenterImpl. newInstance keeps the item in the arguments, which onCreate reads, so a
 * recreated sheet has it too; the callback is set only by newInstance.
 */
public class VideoCommentDialogFragment extends BottomSheetDialogFragment implements DetailPageView, DetailListener {
    /**
     * Null until initViews creates it and again after dismiss, so load and like requests check it
     * first.
     */
    private DetailView presenter;
    private FenravoItem item;
    private XRecyclerView recyclerView;
    private DetailCommentAdapter adapter;

    /**
     * Asks the presenter for the next page; does nothing once the sheet was dismissed.
     */
    void loadMoreComments() {
        if (this.presenter != null) {
            this.presenter.loadComments();
        }
    }

    private DismissCallback dismissCallback;
    private TextView commentCountView;
    private BaseActivity activity;

    /**
     * Resets and drops the presenter before the dialog closes, so late load-more or like requests
     * hit the null checks. The EventBus registration made in show is also removed here.
     */
    @Override
    public void dismiss() {
        if (presenter != null) {
            presenter.reset();
        }
        presenter = null;
        EventBus.getDefault().unregister(this);

        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment came from newInstance.
        item = getArguments().getParcelable("fenravo_item");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), R.style.e_);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d9, null);
        initViews(view);
        // The host context must be a BaseActivity; it is kept for starting CommentDetailActivity
        // in onCommentClick.
        activity = (BaseActivity) getContext();
        // Posted so it runs once the dialog has its bottom sheet view; a non-hideable behavior
        // stops a downward swipe from hiding the sheet.
        view.post(() -> {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(getDialog().findViewById(R.id.ew));
            if (behavior != null) {
                behavior.setHideable(false);
            }
        });
        return view;
    }

    /**
     * Clears the item's user action to -1 and redraws every row.
     */
    @Override
    public void resetUserAction(boolean loading) {
        this.item.setUserAction(-1);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs however the dialog closes, so the dismiss callback is fired here rather than in
     * dismiss().
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().unregister(this);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    /**
     * The item goes into the arguments; the callback lives only in this instance.
     */
    public static VideoCommentDialogFragment newInstance(FenravoItem item, DismissCallback callback) {
        VideoCommentDialogFragment fragment = new VideoCommentDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_item", item);
        fragment.setArguments(args);
        fragment.dismissCallback = callback;
        return fragment;
    }

    private View emptyView;
    private View commentButton;

    private void initViews(View view) {
        commentCountView = view.findViewById(R.id.gm);
        // The count shows only above 10: 11 gives "11 " plus the comment label, while 10 or fewer
        // shows the label alone.
        if (item.commentCount > 10) {
            commentCountView.setText(item.commentCount + " " + getContext().getResources().getString(R.string.comment));
        } else {
            commentCountView.setText(getContext().getResources().getString(R.string.comment));
        }
        recyclerView = view.findViewById(R.id.gk);
        emptyView = view.findViewById(R.id.k2);
        adapter = new ShowVideoAdapter(this, item, false, false);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DetailCommentAdapter.SpacingDecoration(CommonUtils.dpToPx(2.0f)));
        commentButton = view.findViewById(R.id.gj);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the input dialog as a child fragment; its text comes back through
                // CommentSubmitListener to submitComment.
                FenravoCommentFragmentDialog.newInstance(item,
                        new CommentSubmitListener(VideoCommentDialogFragment.this))
                        .show(getChildFragmentManager(), "comment_dialog");
            }
        });

        // Only load-more paging is used; the onRefresh callback below is empty.
        recyclerView.setPullRefreshEnabled(false);

        // The presenter is registered with this page and the DetailRepository instance before the
        // first request below.
        if (presenter == null) {
            presenter = new DetailPresenterImpl();
            presenter.register(this);
            presenter.register(DetailRepository.getInstance());
        }
        // A zero count skips the first request and shows the empty view; otherwise the first page
        // is requested and load-more is turned on.
        if (item.commentCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            presenter.refreshComments();
            adapter.setLoadMore(true);
        }
        View close = view.findViewById(R.id.fl);
        close.setOnClickListener(v -> dismiss());

        final LoadMoreFooter loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setNoMoreHint("more funny comments needed");
        // Maps the list's loading, done and no-more signals to the footer's states; isEnd false
        // goes back to the complete state.
        recyclerView.setFootView(loadMoreFooter, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View footView) {
                loadMoreFooter.setLoadingState();
            }

            @Override
            public void onLoadMoreComplete(View footView) {
                loadMoreFooter.setCompleteState();
            }

            @Override
            public void onSetNoMore(View footView, boolean isEnd) {
                if (isEnd) {
                    loadMoreFooter.setNoMoreState();

                } else {
                    loadMoreFooter.setCompleteState();

                }

            }
        });
        TextView tvTitle = view.findViewById(R.id.gl);
        SkinManager.getInstance().injectSkin(tvTitle);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    // hasMore turns false in setComments once a short page arrives; after that,
                    // reaching the end only shows the empty hint.
                    if (hasMore) {
                        loadMoreComments();
                    } else {
                        // No more pages: show the empty hint after a short delay
                        Observable.just("").delay(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(String s) {
                                // The list may be gone, or the sheet detached, by the time the
                                // delayed hint fires.
                                if (recyclerView != null && getContext() != null) {
                                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView,getContext().getResources().getString(R.string.fenravo_load_empty));

                                }
                            }
                        });

                    }
                }
            }
        });

    }

    /**
     * pageCount counts only non-empty pages received and is reported as getPage.
     */
    private int pageCount = 0;
    private boolean hasMore = true;

    /**
     * Requests go ahead only while the device has a network connection.
     */
    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public int getPage() {
        return pageCount;
    }

    /**
     * The last comment added locally by submitComment.
     */
    private FenravoComment pendingComment = null;

    /**
     * Shows the user's new comment at once. It is built from the signed-in user's info and the id
     * last sent by message 11, or 0 if none has arrived.
     */
    public void submitComment(String content) {
        pendingComment = new FenravoComment();
        pendingComment.comment = content;
        UserInfo info = SocialManager.getInstance().getUserInfo(getContext());
        pendingComment.accountId = info.getAccountId();
        pendingComment.nickName = info.getNickName();
        pendingComment.userImage = info.getUserImage();

        pendingComment.commentId = uploadedCommentId;
        adapter.addComment(pendingComment);
        // Only the first attached child is checked; if it is the item card, it is rebound so its
        // item info is redrawn.
        View view = recyclerView.getChildAt(0);
        if (view != null && view instanceof FenravoDetailCardLayout) {
            ((FenravoDetailCardLayout) view).bindItemInfo(this.item);
        }
        recyclerView.setVisibility(View.VISIBLE);
        // Load-more is turned off after a local add, and the list is shown even if it was empty
        // before.
        recyclerView.setNoMore(true);
        emptyView.setVisibility(View.GONE);
        int commentNum = SharedPrefsUtils.getInt(getContext(), "fenravo_prefs", "comments_num", 0);

        com.orhanobut.logger.Logger.d("showUploadCommentResult commentNum:" + commentNum);
        // Share prompt: a stored count of 2 or 5 shows DetailShareDialog and raises the count to 3
        // or 6, so each value fires once. Any other value shows nothing and is left unchanged
        // here.
        if (commentNum < 6 && (commentNum == 2 || commentNum == 5)) {
            DetailShareDialog dialog = new DetailShareDialog(getContext(), this.item);
            dialog.show();
            SharedPrefsUtils.putInt(getContext(), "fenravo_prefs", "comments_num", commentNum + 1);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set DialogFragment's package-private shown flags and commit allowing state loss
        try {
            Class cls = DialogFragment.class;
            Field fieldDismissed = cls.getDeclaredField("mDismissed");
            fieldDismissed.setAccessible(true);
            Field fieldShownByMe = cls.getDeclaredField("mShownByMe");
            fieldShownByMe.setAccessible(true);
            fieldDismissed.setBoolean(this, false);
            fieldShownByMe.setBoolean(this, true);
            // commitAllowingStateLoss lets the sheet be added even after the activity saved its
            // state, where a plain commit would throw. If the flags can't be set, super.show runs
            // instead.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
            super.show(manager, tag);
        }
        // Registration runs on both paths; dismiss and onDismiss undo it.
        EventBus.getDefault().register(this);
    }

    /**
     * Opens the comment's detail screen with the comment and the item as extras.
     */
    @Override
    public void onCommentClick(FenravoComment comment) {
        Intent intent = new Intent(getContext(), CommentDetailActivity.class);
        intent.putExtra("comment_info", comment);
        intent.putExtra("fenravo_item", item);
        activity.startActivity(intent);
    }

    /**
     * Likes go through the presenter with the row position; after dismiss nothing happens.
     */
    @Override
    public void onCommentAction(FenravoComment comment, int position) {
        if (presenter != null) {
            presenter.likeComment(comment, position);

        }
    }

    @Override
    public void onUserClick(int userId, String name, String imageUrl) {
        UserCenterActivity.startFromContext(getContext(), userId, name, imageUrl, false);
    }

    @Override
    public void showCommentResult(CommentResult fenravoCard) {

    }

    @Override
    public void showFollowStatus(StatusResult result) {

    }

    @Override
    public FenravoItem getFenravoItem() {
        return this.item;
    }

    @Override
    public void setAdItem(FenravoADItem fenravoADItem) {

    }

    @Override
    public void setRewardInfo(RewardInfo2 userInfo) {
        DetailHelper.bindPage(this, userInfo);
    }

    /**
     * A page shorter than getPageSize (20) marks the end: 20 results keeps load-more on, while
     * 7 or an empty list turns it off for good.
     */
    @Override
    public void setComments(List<FenravoComment> comments) {
        // Called first so the footer leaves its loading state even when this page ends the list.
        recyclerView.loadMoreComplete();

        // Snapshot of the item's count, compared after the adapter calls; if it changed, the
        // presenter is asked to update the count.
        int num = this.item.commentCount;
        if (adapter != null) {
            if (!comments.isEmpty()) {
                pageCount++;
            }

            if (comments.size() < getPageSize()) {
                adapter.setLoadMore(false);
                adapter.notifyDataSetChanged();
                hasMore = false;
                recyclerView.setNoMore(true);

            } else {
                adapter.setLoadMore(true);
            }
            adapter.putComments(comments);
        }

        if (num != item.commentCount) {
            presenter.updateCommentCount();
        }
    }


    @Override
    public void showFollowResult(boolean result) {

    }

    @Override
    public void showRewardResult(int userAction, boolean forward, int commentCount) {

    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onItemClick(int userAction, FenravoItem item, int position) {

    }

    @Override
    public void onItemAction(FenravoItem item, int action, int position) {

    }

    @Override
    public void onItemMenu(FenravoItem item, int action, View anchorView) {

    }

    @Override
    public void prepare() {

    }

    @Override
    public void onPageClosed() {

    }

    @Override
    public void onItemVisible(int userAction, FenravoItem item, View commentsButton, Rect actionRect) {

    }

    /**
     * Also the threshold setComments uses to spot the last page.
     */
    @Override
    public int getPageSize() {
        return 20;
    }

    /**
     * Null until initViews creates the adapter.
     */
    @Override
    public FenravoComment getLastComment() {
        if (adapter != null) {
            return adapter.getLastComment();
        } else {
            return null;
        }
    }

    @Override
    public void onItemTransition(int userAction, FenravoItem item, View displayView, View replacedView) {

    }
    /**
     * Set by message 11 and copied into each comment built by submitComment; 0 until such an event
     * arrives.
     */
    private int uploadedCommentId;

    /**
     * Delivered on the main thread. Message 10 carries an FenravoComment whose like and reply counts
     * are refreshed. Message 11 carries an Integer id kept for the next submitted comment. Any
     * other obj type makes the cast throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(MessageEvent event) {
        com.orhanobut.logger.Logger.d("handleMessageEvent:" + event);
        if (event != null) {
            if (event.getMessageId() == 10) {
                FenravoComment fenravoComment = (FenravoComment) event.obj;
                adapter.updateComment(fenravoComment.commentId, fenravoComment.likeCount, fenravoComment.replyCount);
            } else if (event.getMessageId() == 11) {
                uploadedCommentId = (Integer) event.obj;
            }

        }
    }

    @Override
    public void release() {
    }

    /**
     * Notified from onDismiss; set through newInstance.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
