/*
 * Shows one comment with its replies, and lets the user like the comment or a reply and send a
 * reply. onCreate wires a presenter to this view and to the model, then either asks for the
 * comment by id (enter mode 2) or takes the comment and item from the intent. The presenter
 * answers through the view callbacks: showCommentDetail, showItem, showReplies, onLoadComplete,
 * onLoadError and onReplySent. Replies are paged 20 at a time. Likes are one-way: the count is
 * raised locally before the presenter is told. The hosting activity reads getComment and
 * getReplyCount when the user leaves.
 */
package in.fenravo.ui.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.Emoji;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.widget.RefreshHeaderView;
import in.fenravo.widget.SpacingItemDecoration2;
import in.fenravo.widget.CommentBarHelper;

import java.util.List;

/**
 * 评论详情页, 评论列表, 有主评论以及评论的回复
 */
public class CommentDetailFragment extends BaseFragment implements View.OnClickListener, FenravoDetailView, CommentReplyAdapter.OnReplyClickListener, FenravoDetailCommentBar.DetailCommentListener {
    private View rootView;
    private ConstraintLayout contentLayout;
    private TextView likeCountView, emptyView, errorView;
    private FenravoDetailCommentBar commentBar;
    private XRecyclerView recyclerView;
    private CommentReplyAdapter adapter;
    private FenravoDetailPresenter presenter;
    /**
     * The 1-based page to request next. It advances only when a page comes back with rows.
     */
    private int page = 1;
    private FenravoComment comment;
    private FenravoItem item;
    /**
     * Whether the main comment is already liked. bindComment sets it from preferences, and a like
     * sets it to true; it never returns to false here.
     */
    private boolean liked;

    public CommentDetailFragment() {
        common.util.log.Logger.trace();
    }

    public static CommentDetailFragment newInstance() {
        return new CommentDetailFragment();
    }

    /**
     * bindComment uses contentLayout, so this must run after onCreateView has found it, as it
     * does.
     */
    private void initCommentBar() {
        likeCountView = (TextView) rootView.findViewById(R.id.gg);
        likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ca, 0, 0, 0);
        commentBar = (FenravoDetailCommentBar) rootView.findViewById(R.id.fp);
        commentBar.setFragmentManager(getChildFragmentManager());
        commentBar.setDetailCommentListener(this);
        bindComment();
    }

    /**
     * The comment bar and header views are bound before the list is built.
     */
    private void initRecyclerView() {
        initCommentBar();
        emptyView = (TextView) rootView.findViewById(R.id.fs);
        errorView = (TextView) rootView.findViewById(R.id.gb);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fn);
        adapter = new CommentReplyAdapter(getContext());
        adapter.setReplyClickListener(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RefreshHeaderView headerView = new RefreshHeaderView(getContext());
        recyclerView.setRefreshHeader(headerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(0, 0, 0, CommonUtils.dpToPx(1.0F)));

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is disabled further down, so this callback only logs.
                Logger.d("onRefresh page:" + page);
            }

            @Override
            public void onLoadMore() {
                Logger.d("onLoadMore page:" + page);
                // When offline, no request is made: the list shows the network hint as its end
                // text, and a toast appears.
                if (!isReady()) {
                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
                    release();
                    return;
                }
                if (presenter != null) {
                    // The result arrives later through showReplies on success or onLoadError on
                    // failure.
                    presenter.loadReplies(comment.commentId, page, 20);
                }
            }
        });
        recyclerView.setPullRefreshEnabled(false);
    }

    /**
     * A tap after the comment is liked does nothing. The drawable swap and animation run only on
     * API 22 and later; older versions just recolor. The count is bumped before the request, so a
     * count of 5 shows 6 at once.
     */
    private void onLikeClicked() {
        if (!isReady()) {
            release();
            return;
        }
        if (!liked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cb, 0,
                        0, 0);
                CommonUtils.startCompoundAnimations(likeCountView);
            }
            liked = true;
            comment.likeCount++;
            likeCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_action_icon_select_up_day));
            likeCountView.setText(String.valueOf(comment.likeCount));
            // The icon tint takes the current skin's color, while the text uses the fixed day
            // color resource.
            com.zhy.changeskin.ResourceManager loader = SkinManager.getInstance().getResourceManager();
            int id = loader.getColor("card_action_icon_select_up");
            CommonUtils.tintCompoundDrawables(likeCountView, id);
            presenter.upComment(comment);
        }
    }

    /**
     * Runs once from initCommentBar and again when a comment loaded by id arrives. A null comment
     * hides both the content block and the comment bar.
     */
    private void bindComment() {
        if (comment != null) {
            contentLayout.setVisibility(View.VISIBLE);
            commentBar.setVisibility(View.VISIBLE);
            TextView userNameView = (TextView) rootView.findViewById(R.id.g3);
            userNameView.setText(comment.nickName);
            ImageView userAvatar = (ImageView) rootView.findViewById(R.id.g2);
            userAvatar.setOnClickListener(this);
            if (!TextUtils.isEmpty(comment.userImage)) {
                MediaLoader.loadPlaceholderBitmap(getContext(), userAvatar, comment.userImage, null);
            } else {
                userAvatar.setImageResource(R.drawable.nc);
            }
            TextView commentView = (TextView) rootView.findViewById(R.id.g0);
            ImageView emojiView = (ImageView) rootView.findViewById(R.id.g1);
            // When the comment text matches an emoji name, the emoji's GIF replaces the text view.
            Emoji emoji = CommonUtils.findEmojiByName(comment.comment);
            if (emoji != null) {
                MediaLoader.loadSourceGif(getContext(), emojiView, null, emoji.url, null);
                commentView.setVisibility(View.GONE);
                emojiView.setVisibility(View.VISIBLE);
            } else {
                commentView.setText(comment.comment);
                commentView.setVisibility(View.VISIBLE);
                emojiView.setVisibility(View.GONE);
            }

            // The like state comes from the comment_up_table preferences, keyed by the comment id
            // as a string; this class only reads that table.
            liked = SharedPrefsUtils.contains2(getContext(), "comment_up_table", String.valueOf(comment.commentId));

            com.zhy.changeskin.ResourceManager loader = SkinManager.getInstance().getResourceManager();
            // id is a skin color used for the tint; color is the day color used for the text.
            int id = liked ? loader.getColor("card_action_icon_select_up") : loader.getColor("card_action_icon");
            int color = liked ? ContextCompat.getColor(getContext(), R.color.card_action_icon_select_up_day) :
                    ContextCompat.getColor(getContext(), R.color.card_action_icon_day);
            CommonUtils.tintCompoundDrawables(likeCountView, id);
            likeCountView.setTextColor(color);
            likeCountView.setText(String.valueOf(comment.likeCount));
            likeCountView.setOnClickListener(this);
        } else {
            contentLayout.setVisibility(View.GONE);
            commentBar.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the adapter's item count, which covers pages loaded so far plus replies added
     * through addReply.
     */
    public int getReplyCount() {
        return adapter.getItemCount();
    }

    public FenravoComment getComment() {
        return comment;
    }

    @Override
    public void showLoading() {
        Logger.d("showLoadingView");
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Being ready here means only that the network is connected.
     */
    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    /**
     * loadMoreComplete ends the loading footer. For example, page 1 returns 20 rows, so page
     * becomes 2; page 2 returns none, so noMore stops further loads and page stays 2.
     */
    @Override
    public void showReplies(List<CommentReply> replies) {
        if (recyclerView != null && isAdded()) {
            recyclerView.loadMoreComplete();
            if (replies.size() > 0) {
                page++;
                adapter.addReplies(replies);
            } else {
                recyclerView.setNoMore(true);
            }
        }
    }

    @Override
    public void onReplySent(boolean success) {
        // The toast is skipped once the fragment is detached, since it needs the context.
        if (isAdded()) {
            Toast.makeText(getContext(), success ? R.string.send_success : R.string.send_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Opening the profile on an avatar tap needs the cached user to decide isMe; without it
        // only an error is logged.
        switch (v.getId()) {
            case R.id.g2:
                UserInfo info = SocialManager.getInstance().getCachedUserInfo();
                if (info != null) {
                    boolean isMe = info.getAccountId() == comment.accountId;
                    UserCenterActivity.startFromContext(getContext(), comment.accountId, comment.nickName, comment.userImage, isMe);
                } else {
                    Logger.e("UserInfo null!");
                }
                break;
            case R.id.gg:
                onLikeClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FenravoDetailPresenterImpl();
        presenter.register(this);
        presenter.register(FenravoDetailModelImpl.getInstance());

        Intent intent = getActivity().getIntent();
        // With no enter_mode extra the mode is 3, which takes the parcelled comment path.
        int enterMode = intent.getIntExtra("enter_mode", 3);
        if (enterMode == 2) {
            int commentId = intent.getIntExtra("comment_id", 0);
            // comment stays null until showCommentDetail delivers a valid one.
            presenter.loadCommentDetail(commentId);
        } else {
            comment = intent.getParcelableExtra("comment_info");
            item = intent.getParcelableExtra("fenravo_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, so views are set up and the first page is requested
        // once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.ds, container, false);
        contentLayout = (ConstraintLayout) rootView.findViewById(R.id.fy);
        initRecyclerView();
        // Only the intent path loads here; the by-id path loads its first page in
        // showCommentDetail.
        if (presenter != null && comment != null) {
            presenter.loadReplies(comment.commentId, page, 20);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is set to null so that later presenter callbacks, guarded by recyclerView !=
        // null, do nothing.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    public void release() {
        // Only shows the network-unavailable toast.
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadComplete() {
        Logger.d("showLoadResult");
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // If nothing was loaded, the empty text replaces the list; otherwise the list is shown and
        // both hint views are hidden.
        if (adapter.getItemCount() == 0) {
            showEmptyView(getResources().getString(R.string.comment_detail_empty));
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyView(String why) {
        Logger.d("showEmptyView");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(why);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showItem(FenravoItem item) {
        this.item = item;
    }

    @Override
    public void onLoadError() {
        Logger.d("showLoadError");
        if (isAdded()) {
            recyclerView.loadMoreComplete();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.fenravo_tab_loading_error);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCommentDetail(Comment comment) {
        // Only the first valid comment is bound; later calls are ignored because this.comment is
        // then set. Binding also starts the reply load and the item load, using the comment's
        // accountId and fenravoId.
        if (recyclerView != null && isAdded()) {
            if (isValidComment(comment)) {
                if (this.comment == null) {
                    this.comment = new FenravoComment();
                    this.comment.bindEntity(comment);
                    Logger.d("setFenravoComment fenravoComment:" + this.comment);
                    bindComment();
                    presenter.loadReplies(this.comment.commentId, page, 20);
                    presenter.loadItem(this.comment.accountId, this.comment.fenravoId);
                }
            } else {
                showEmptyView(getResources().getString(R.string.comment_invalid));
            }
        }
    }

    private boolean isValidComment(Comment comment) {
        // A comment is valid only if it is non-null, its id is above 0 and its deleted flag is 0.
        return comment != null && comment.getCommentId() > 0 && comment.getIsDeleted() == 0;
    }

    @Override
    public void addReply(CommentReply reply) {
        adapter.addReply(reply);
    }

    @Override
    public void onPostComment(String content) {
        // Posting needs item. On the by-id path item arrives through showItem, so sends are
        // ignored until then.
        if (recyclerView != null && isAdded() && item != null) {
            Logger.d("onPostComment:" + content);
            presenter.sendReply(comment.commentId, content);
            EventTracker.trackCommentReply(item.fenravoId);
        }
    }

    @Override
    public void onReplyClick(TextView likeView, CommentReply reply) {
        if (!isReady()) {
            release();
            return;
        }
        boolean replyLiked = SharedPrefsUtils.contains2(getContext(), "comment_reply_up_table", String.valueOf(reply.getReplyId()));
        if (!replyLiked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cb, 0,
                        0, 0);
                CommonUtils.startCompoundAnimations(likeView);
            }
            int likeCount = reply.getLikeCount() + 1;
            reply.setLikeCount(likeCount);
            likeView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_action_icon_select_up_day));
            likeView.setText(String.valueOf(likeCount));
            com.zhy.changeskin.ResourceManager loader = SkinManager.getInstance().getResourceManager();
            int id = loader.getColor("card_action_icon_select_up");
            CommonUtils.tintCompoundDrawables(likeView, id);
            presenter.likeReply(reply.getReplyId());
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void onEditRequested() {
    }

    /**
     * The gift and share actions are handed to CommentBarHelper with this fragment.
     */
    @Override
    public void onGiftClick() {
        CommentBarHelper.handleGiftClick(this);
    }

    @Override
    public void onShareClick() {
        CommentBarHelper.handleShareClick(this);
    }
}
