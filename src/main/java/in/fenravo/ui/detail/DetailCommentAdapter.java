/*
 * Feeds a RecyclerView for a detail screen: adapter position 0 is the item card, position
 * adPosition is a single ad slot, and every other position is a comment. Comment rows map to the
 * comments list by subtracting 1 before the ad slot and 2 after it. The same mapping is used in
 * onBindViewHolder, getItemViewType and updateComment. putComments and addComment change the list,
 * and putComments can also move the ad slot. The ad view is filled by refreshAdView once both the
 * ad item from putAdItem and the container from the ad row's inflation exist, in either order.
 */
package in.fenravo.ui.detail;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import com.orhanobut.logger.Logger;

import in.fenravo.ad.AdViewPopulator;
import in.fenravo.ad.FeedAdViewStub;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.ad.NativeAdViewBinder;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.FenravoDetailCardLayout;

import java.util.ArrayList;
import java.util.List;

public class DetailCommentAdapter extends RecyclerView.Adapter<DetailCommentAdapter.DetailViewHolder> {

    protected int displayMode;
    /**
     * Default instance only; the constructor always replaces it with the non-null item it is
     * given.
     */
    protected FenravoItem fenravoItem = new FenravoItem();
    protected List<FenravoComment> comments = new ArrayList<>();

    private DetailListener listener;
    private LinearLayout adContainer;
    private FenravoADItem adItem;
    private boolean loadMore = true;
    /**
     * Becomes true once an ad view is placed in adContainer, after which refreshAdView does
     * nothing.
     */
    private boolean adShown = false;

    protected boolean isOwnerView = false;
    protected boolean isPreview = false;

    private View emptyView;

    /**
     * Indexes into comments, not adapter positions: topIndex is 0 when the list starts with an
     * isGod comment and -1 until then, and normalIndex is the first comment that is not isGod.
     */
    private int topIndex = -1, normalIndex = 0;
    /**
     * Set by setAutoPlayPending and cleared by the first FenravoDetailCardLayout bound in
     * bindItem.
     */
    private boolean pendingAutoPlay = false;

    /**
     * Adapter position of the ad row; it starts at 1, right after the item card, and putComments
     * moves it past any leading isGod comments.
     */
    private int adPosition = 1;

    public DetailCommentAdapter(DetailListener listener,
                                final FenravoItem fenravoItem,
                                final boolean isOwnerView,
                                final boolean isPreview) {
        // A null item is rejected here, so every later read of fenravoItem can assume it exists.
        if (fenravoItem == null) {
            throw new IllegalStateException("FenravoItem is null");
        }
        this.listener = listener;
        this.fenravoItem = fenravoItem;
        this.isOwnerView = isOwnerView;
        this.isPreview = isPreview;
    }

    @Override
    public DetailCommentAdapter.DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case 100: {
                itemView = inflater.inflate(R.layout.g4, parent, false);
                break;
            }
            case 102: {
                itemView = inflater.inflate(R.layout.g5, parent, false);
                break;
            }
            case 105: {
                itemView = inflater.inflate(R.layout.g6, parent, false);
                break;
            }
            case 103: {
                itemView = inflater.inflate(R.layout.gl, parent, false);
                break;
            }
            case 104: {
                itemView = inflater.inflate(R.layout.g3, parent, false);
                // The ad row owns the empty-state view and the ad container; keeping references
                // here lets putComments, addComment and refreshAdView update them later.
                emptyView = itemView.getRootView().findViewById(R.id.np);
                adContainer = (LinearLayout) itemView.getRootView().findViewById(R.id.ik);
                // Covers the case where putAdItem ran before this row was created: the stored
                // adItem is placed now.
                refreshAdView();
                if (fenravoItem.commentCount > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                SkinManager.getInstance().injectSkin(itemView);
                break;
            }
            case 101: {
                itemView = inflater.inflate(R.layout.g4, parent, false);
                break;
            }
            default: {
                itemView = inflater.inflate(R.layout.hb, parent, false);
                break;
            }
        }

        final DetailViewHolder viewHolder = new DetailViewHolder(itemView);
        viewHolder.setListener(listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DetailCommentAdapter.DetailViewHolder holder, int position) {
        // Each row is bound only through the holder's card, so rows whose root view is not a
        // DetailActionListener bind nothing.
        if (position == 0) {
            holder.bindItem(position, fenravoItem, displayMode, isOwnerView, isPreview);
        } else if (position == adPosition) {
            Logger.i("ad not bind");
        } else {
            // Comment rows get the item as well as their own comment, so the card can draw both.
            holder.bindItem(position, fenravoItem, displayMode, isOwnerView, isPreview);
            if (position > adPosition) {
                // For example, with adPosition 3, position 4 binds comments[2], while position 2
                // binds comments[1].
                holder.bindComment(position - 2, comments.get(position - 2));
            } else {
                holder.bindComment(position - 1, comments.get(position - 1));
            }
        }
    }

    // The item card and the ad slot come before the comments.
    @Override
    public int getItemCount() {
        return comments.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // fenravoType 5 inflates the same layout as 100 but keeps its own view type, so holders
            // are not recycled between the two.
            if (fenravoItem.fenravoType != 5) {
                return 100;
            } else {
                return 101;
            }
        } else if (adPosition == position) {
            return 104;
        } else {
            // Same index shift as in onBindViewHolder; e.g. with adPosition 1, position 2 reads
            // comments[0].
            FenravoComment fenravoComment = position > adPosition ? comments.get(position - 2) : comments.get(position - 1);
            // A comment whose accountId equals the signed-in account id gets view type 105.
            if (fenravoComment.accountId == SocialManager.getInstance().getAccountId()) {
                return 105;
            } else {
                return 102;
            }
        }
    }

    private void refreshAdView() {
        Logger.d("refreshAdView showAd: " + adShown);
        // Runs only before an ad has been shown and after the ad row has been inflated; either
        // missing piece makes it a no-op, and the other call site fills the ad later.
        if (!adShown && adContainer != null) {
            Logger.d("refreshAdView adItem: " + adItem);
            if (adItem != null) {
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                // Types 1, 2 and 8 build a fresh view from a layout. Any other type reuses the
                // view the ad item already holds. In each case adShown is set only if a view was
                // really added.
                int adType = adItem.getAdType();
                if (adType == 1) {
                    ViewGroup adView = NativeAdViewBinder.inflateAdViewWithLayout(adContainer.getContext(), adItem, R.layout.b7);
                    if (adView != null) {
                        SkinManager.getInstance().injectSkin(adView);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adContainer.setVisibility(View.VISIBLE);
                        adShown = true;
                    }
                } else if (adType == 2) {
                    ViewGroup adView = AdViewPopulator.populateShowVideoAdView(adContainer.getContext(), adItem, R.layout.b8, R.id.bd);
                    if (adView != null) {
                        SkinManager.getInstance().injectSkin(adView);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adContainer.setVisibility(View.VISIBLE);
                        adShown = true;
                    }
                } else if (adType == 8) {
                    ViewGroup adView = FeedAdViewStub.createFeedAdView(adContainer.getContext(), adItem, R.layout.b9);
                    if (adView != null) {
                        SkinManager.getInstance().injectSkin(adView);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adContainer.setVisibility(View.VISIBLE);
                        adShown = true;
                    }
                } else {
                    View adView = adItem.getAdView();
                    if (adView != null) {
                        SkinManager.getInstance().injectSkin(adView);

                        // A View can have only one parent, and addView throws if the ad view is
                        // still attached elsewhere, so it is detached first.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        adContainer.addView(adView, lp);
                        adContainer.setVisibility(View.VISIBLE);
                        adShown = true;
                    }
                }
            }
        }
    }

    public void setLoadMore(boolean val) {
        loadMore = val;
    }

    public void putComments(List<FenravoComment> comments) {
        Logger.e("putComments, fenravoItem.commentCount:" + fenravoItem.commentCount + ", size:" + comments.size() + ", loadMore:" + loadMore);
        this.comments.addAll(comments);
        notifyDataSetChanged();
        // The count is raised to the list size but never lowered; e.g. commentCount 3 with 5
        // loaded comments becomes 5.
        if (this.comments.size() > fenravoItem.commentCount) {
            fenravoItem.commentCount = this.comments.size();
        }

        if (this.comments.size() > 0) {
            FenravoComment firstItem = this.comments.get(0);
            // Finds where the leading run of isGod comments ends. For [god, god, normal], topIndex
            // is 0, normalIndex is 2 and adPosition is 3, so the ad sits between the two runs. If
            // every comment is isGod, normalIndex and adPosition keep their earlier values.
            if (firstItem.isGod) {
                topIndex = 0;
                for (int i = 1; i < this.comments.size(); i++) {
                    if (!this.comments.get(i).isGod) {
                        normalIndex = i;
                        adPosition = i + 1;
                        break;
                    }
                }
            } else {
                normalIndex = 0;
            }
        }

        // Uses the possibly raised commentCount, so loading any comment hides the empty view.
        if (emptyView != null) {
            if (fenravoItem.commentCount > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        Logger.e("putComments, fenravoItem.commentCount:" + fenravoItem.commentCount + ", size:" + comments.size());
    }

    public FenravoComment getLastComment() {
        // Null is returned when no comments are loaded.
        if (comments == null || comments.isEmpty()) return null;
        return comments.get(comments.size() - 1);
    }

    public void addComment(final FenravoComment comment) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // Inserting at normalIndex puts the new comment after the leading isGod comments; e.g.
        // with normalIndex 2 it lands at index 2.
        comments.add(normalIndex, comment);
        notifyDataSetChanged();
        fenravoItem.commentCount++;
    }

    public void updateComment(int commentId, int likes, int replies) {
        for (int i = 0; i < comments.size(); i++) {
            FenravoComment item = comments.get(i);
            if (item.commentId == commentId) {
                item.likeCount = likes;
                item.replyCount = replies;
                // Converts the list index back to an adapter position. For example, with
                // adPosition 1, comment 0 is position 2; with adPosition 3, comment 1 is position
                // 2. Only the first comment with a matching id is changed.
                notifyItemChanged(i + 1 < adPosition ? i + 1 : i + 2);
                break;
            }
        }
    }

    public void putAdItem(final FenravoADItem adItem) {
        if (adItem != null) {
            this.adItem = adItem;
            Logger.d("putAdItem adItem:" + this.adItem);
            refreshAdView();
        }
    }

    public FenravoADItem getAdItem() {
        return adItem;
    }

    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Bottom gap in pixels under the item card; the constructor always overwrites this
         * default.
         */
        int firstItemSpacing = 20;

        public SpacingDecoration(int first) {
            firstItemSpacing = first;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position;

            // For an XRecyclerView the data position comes from XRecyclerViewUtils; otherwise the
            // plain adapter position is used.
            if (parent instanceof XRecyclerView) {
                position = XRecyclerViewUtils.getDataPosition((XRecyclerView) parent, view);
            } else {
                position = parent.getChildAdapterPosition(view);
            }

            // A negative position, such as RecyclerView.NO_POSITION, gets no offset; the card gets
            // firstItemSpacing below it, and every other row gets a 1-pixel gap.
            if (position < 0) {
                outRect.set(0, 0, 0, 0);
            } else if (position == 0) {
                outRect.set(0, 0, 0, firstItemSpacing);
            } else {
                outRect.set(0, 0, 0, 1);
            }
        }
    }

    public void setAutoPlayPending(boolean pending) {
        pendingAutoPlay = pending;
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {

        private DetailActionListener card;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // card is set only when the inflated root view implements DetailActionListener;
            // otherwise bindItem, bindComment and setListener do nothing.
            if (itemView instanceof DetailActionListener) {
                card = (DetailActionListener) itemView;
            }
        }

        public void bindItem(int position, FenravoItem item, int mode, boolean isOwnerView, boolean isPreview) {
            if (card != null) {
                card.onItemUpdated(position, item, mode, isOwnerView, isPreview);
                // The pending flag is consumed by the first FenravoDetailCardLayout bound after
                // setAutoPlayPending(true).
                if (pendingAutoPlay && card instanceof FenravoDetailCardLayout) {
                    ((FenravoDetailCardLayout)card).setGoOnPlay(true);
                    pendingAutoPlay = false;
                }
            }
        }

        public void bindComment(int position, FenravoComment item) {
            if (card != null) {
                int position_tag = 0;
                // Tag 1 marks the first isGod comment, tag 2 marks the first comment after the
                // isGod run, and 0 marks all others, so the card can tell where each run starts.
                if (topIndex == position) {
                    position_tag = 1;
                } else if (normalIndex == position) {
                    position_tag = 2;
                }
                card.onCommentUpdated(position, item, position_tag);
            }
        }

        void setListener(DetailListener listener) {
            if (card != null) {
                // Passes the adapter's DetailListener on to the card, which then reports its
                // actions through it.
                card.onDetailAction(listener);
            }
        }

    }
}
