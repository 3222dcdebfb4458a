/*
 * Fragment that shows a user's comments in an XRecyclerView page by page, with an edit mode for
 * deleting selected ones. onAttach reads the account id and self-home flag and creates a fresh
 * presenter. The first load starts when the fragment becomes visible, and later pages come from
 * the list's load-more callback. The page counter starts at 1 and advances only when showComments
 * gets a non-empty page, so page 1 replaces the adapter contents and later pages append.
 * Selections arrive through the adapter listener and are sent by deleteSelectedComments, and
 * removeEditedComments then updates the list and the count.
 */
package in.fenravo.ui.userComment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.userCenter.FenravoItemAdapter;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.ArrayList;
import java.util.List;

public class UserCommentFragment extends BaseContentFragment implements CommentView,
        View.OnClickListener, CommentAdapter.OnItemSelectListener {

    private CommentAdapter adapter;
    private TextView emptyText;
    private TextView commentNumText;
    private View commentHeader;
    private XRecyclerView recyclerView;
    private View editButton;

    /**
     * Next page to request, starting at 1; it is reset to 1 when a deletion empties the list.
     */
    private int page = 1;
    /**
     * Total comment count shown in the header; it is set through setCommentNum and reduced by
     * deletions.
     */
    private int commentNum;
    private boolean isSelfHome;

    private int accountId;

    /**
     * Filled by onItemSelect and cleared by showDeleteResult; the same list object is handed to
     * the presenter.
     */
    private List<Comment> selectedComments = new ArrayList<>();

    private CommentPresenter presenter;

    /**
     * Both values travel in the arguments bundle and are read back in onAttach.
     */
    public static UserCommentFragment newInstance(final int accountId,
                                                  final boolean isSelfHome) {
        UserCommentFragment fragment = new UserCommentFragment();
        Bundle args = new Bundle();
        args.putInt("account_id", accountId);
        args.putBoolean("is_self_home", isSelfHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fc;
    }

    @Override
    protected void initViews() {
        emptyText = (TextView) contentView.findViewById(R.id.aas);
        emptyText.setOnClickListener(this);
        commentHeader = contentView.findViewById(R.id.fq);
        commentNumText = (TextView) contentView.findViewById(R.id.g4);
        // commentNumText must be found before this call; the text changes only if setCommentNum
        // ran earlier with a positive count.
        updateCommentNum();
        editButton = contentView.findViewById(R.id.jl);
        editButton.setOnClickListener(this);

        // The night header background is applied once here, so a later skin change does not update
        // it.
        if (SkinManager.getInstance().needChangeSkin()) {
            commentHeader.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }

        recyclerView = (XRecyclerView) contentView.findViewById(R.id.aat);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                Logger.d("onLoadMore page:" + page);
                // Requests 20 per page like the other loads; without a network it shows a hint at
                // the list end and releases.
                if (isReady()) {
                    if (presenter != null) {
                        presenter.loadComments(accountId, page, 20);
                    }
                } else {
                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
                    release();
                }
            }
        });
        setViewPadding(recyclerView, false, true);

        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CommentAdapter(getContext());
        adapter.setOnItemSelectListener(this);
        // Times are shown only on the signed-in user's own list; an accountId of 0 or less never
        // qualifies.
        if (accountId > 0 && accountId == SocialManager.getInstance().getAccountId()) {
            adapter.setShowTime(true);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new FenravoItemAdapter.SpaceItemDecoration(CommonUtils.dpToPx(getContext(), 2.0F)));
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
        // Pull-to-refresh is off, which is why onRefresh is empty.
        recyclerView.setPullRefreshEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments accountId stays 0 and isSelfHome stays false.
        if (getArguments() != null) {
            accountId = getArguments().getInt("account_id");
            isSelfHome = getArguments().getBoolean("is_self_home", false);
        }

        // A previous presenter is reset before a new one bound to this fragment and the shared
        // CommentApiImpl takes its place.
        if (presenter != null) {
            presenter.reset();
        }

        presenter = new CommentPresenterImpl(this, CommentApiImpl.getInstance());
        Logger.d("onAttach mAuthorId:" + accountId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the list lets showComments and showEmpty skip late callbacks that arrive after
        // destruction.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            // On the user's own home, comments load when there is no user or the user is logged
            // in; otherwise the empty view shows the login prompt. The data is marked loaded in
            // every case.
            if (isSelfHome) {
                if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                    presenter.loadComments(accountId, page, 20);
                } else {
                    showEmpty();
                }
            } else {
                presenter.loadComments(accountId, page, 20);
            }

            setDataLoaded(true);
        }
    }

    /**
     * Unlike the visibility path, this helper hides the header and empty text before requesting;
     * it is used after a deletion empties the list.
     */
    private void loadComments() {
        if (isReady()) {
            if (presenter != null) {
                showLoading();
                presenter.loadComments(accountId, page, 20);
            }
        } else {
            release();
        }
    }

    @Override
    public boolean isReady() {
        // Readiness means only that the network is connected.
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void showComments(List<Comment> items) {
        Logger.d("putCommentItems commentItems:" + items.size() + " page:" + page);
        // Callbacks that arrive after destruction or detachment are ignored.
        if (recyclerView == null || adapter == null) {
            return;
        }

        if (!isAdded()) { // not attached to activity
            return;
        }

        recyclerView.loadMoreComplete();
        // Example: page 1 brings 20 items, so the adapter is cleared, filled and page becomes 2
        // for the next load-more. An empty page stops load-more for good.
        if (items.size() > 0) {
            if (page == 1) {
                adapter.clear();
            }
            page++;
            adapter.addComments(items);
        } else {
            recyclerView.setNoMore(true);//item全部加载完毕
            recyclerView.setLoadingMoreEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadResult() {
        Logger.d("showLoadResult");

        if (!isAdded()) { // not attached to activity
            return;
        }
        // The header shows only on the signed-in user's own list, and only when rows exist.
        if (adapter.getItemCount() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            if (accountId == SocialManager.getInstance().getAccountId()) {
                commentHeader.setVisibility(View.VISIBLE);
            }
            emptyText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        //注意页面刷新时隐藏view
        commentHeader.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteResult(final boolean success) {
        // The toast needs a context, but the selection is cleared either way, so the next edit
        // mode starts empty.
        if (getContext() != null) {
            Toast.makeText(getContext(), success ? R.string.delete_success : R.string.delete_fail,
                    Toast.LENGTH_SHORT).show();
        }
        selectedComments.clear();
    }

    @Override
    public void showEmpty() {
        if (recyclerView != null) {
            commentHeader.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            // A logged-out user on their own home sees the login prompt; everyone else sees the
            // no-comments text.
            if (isSelfHome && !SocialManager.getInstance().isLoggedIn()) {
                emptyText.setText(R.string.no_login);
            } else {
                emptyText.setText(R.string.no_comments);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aas:
                // Tapping the empty text opens the login options only for a logged-out user on
                // their own home; other taps do nothing.
                if (isSelfHome && !SocialManager.getInstance().isLoggedIn()) {
                    new SocialOptionsDialog(getContext(), false).show();
                }
                break;
            case R.id.jl:
                // Turns on edit mode and, inside UserDetailActivity, shows its bottom bar, which
                // holds the delete controls.
                adapter.setEditMode(true);
                if (getActivity() instanceof UserDetailActivity) {
                    ((UserDetailActivity) getActivity()).setBottomBarVisible(true);
                }
                break;
        }

    }

    @Override
    public void onItemSelect(final Comment item, final boolean isSelect) {
        Logger.d("onEditItemSelect isSelect:" + isSelect + " commentId:" + item.getCommentId());
        // The contains checks keep each comment in the selection at most once.
        if (isSelect) {
            if (!selectedComments.contains(item)) {
                selectedComments.add(item);
            }
        } else {
            if (selectedComments.contains(item)) {
                selectedComments.remove(item);
            }
        }
    }

    public void exitEditMode() {
        if (adapter != null) {
            adapter.setEditMode(false);
        }

    }

    public boolean isEditMode() {
        return adapter != null && adapter.isEditMode();
    }

    @Override
    public void removeEditedComments(List<Comment> comments) {
        Logger.d("deleteEditCommentItems");
        // Example: commentNum is 25 and all 20 loaded rows are deleted. The list is empty and 25 >
        // 20, so the count becomes 5, page resets to 1 and loading restarts. With commentNum 20
        // the empty view shows instead.
        if (comments.size() > 0) {
            adapter.removeComments(comments);
            if (adapter.getItemCount() == 0) {
                if (commentNum > comments.size()) {
                    commentNum = commentNum - comments.size();
                    updateCommentNum();
                    page = 1;
                    loadComments();
                } else {
                    showEmpty();
                }
            } else {
                commentNum = commentNum - comments.size();
                updateCommentNum();
            }
        }
    }

    /**
     * Returns true once the request is sent and leaves edit mode at once, which clears the
     * isDeleted flags. The selection list itself stays filled until showDeleteResult clears it.
     */
    public boolean deleteSelectedComments() {
        if (selectedComments.size() > 0) {
            presenter.deleteSelected(selectedComments);
            adapter.setEditMode(false);
            return true;
        } else {
            Toast.makeText(getContext(), R.string.no_item, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
        updateCommentNum();
    }

    private void updateCommentNum() {
        Logger.d("updateCommentNumText commentNum:" + commentNum);
        // The count text changes only on the user's own home with a positive count; otherwise the
        // previous text stays.
        if (isSelfHome && commentNum > 0) {
            commentNumText.setText(String.format(getResources().getString(R.string.comment_num), commentNum));
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void prepare() {

    }
}
