/*
 * Shows a comment's replies in a RecyclerView. Loaded pages are appended and a locally posted
 * reply is inserted at the top. getItemViewType compares each reply's account id with the
 * signed-in account to pick one of two row layouts. onCreateViewHolder inflates that layout and
 * applies the current skin. onBindViewHolder fills the avatar, the name, the text or an emoji GIF,
 * the like count and the day/night colours. The like button carries the bound reply as its tag, so
 * the holder's click handler can pass that reply to the registered OnReplyClickListener.
 */
package in.fenravo.ui.detail;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;
import com.zhy.changeskin.ResourceManager;

import in.fenravo.bean.Emoji;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyAdapter extends RecyclerView.Adapter<CommentReplyAdapter.ReplyViewHolder> {
    private Context context;
    /**
     * Backing list in display order. addReplies appends to the end and addReply inserts at index
     * 0; both then redraw every row.
     */
    private List<CommentReply> replies = new ArrayList<>();

    /**
     * Optional. While it is null, like-button clicks do nothing.
     */
    private OnReplyClickListener replyClickListener;

    public CommentReplyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    // 105: reply written by the signed-in user, 102: reply by someone else
    @Override
    public int getItemViewType(int position) {
        // The signed-in account id is read on every call, so rows bound after a sign-in change can
        // switch layouts.
        if (replies.get(position).getAccountId() == SocialManager.getInstance().getAccountId()) {
            return 105;
        } else {
            return 102;
        }
    }


    /**
     * Appends a page after the existing replies. notifyDataSetChanged rebinds all rows, not only
     * the new ones.
     */
    public void addReplies(List<CommentReply> replyList) {
        replies.addAll(replyList);
        Logger.d("addReplyList size: " + replies.size() + " size:" + replyList.size());
        notifyDataSetChanged();
    }


    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = null;
        // Every type other than 102, including 105, gets the second layout.
        if (viewType == 102) {
            itemView = inflater.inflate(R.layout.gi, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.gj, parent, false);
        }

        // The skin is injected once, when the row is created. onBindViewHolder also sets day/night
        // backgrounds and colours on every bind, so recycled rows follow the current mode.
        SkinManager.getInstance().injectSkin(itemView);
        return new ReplyViewHolder(itemView);
    }


    /**
     * A just-posted reply goes to position 0, so it appears above the replies already loaded.
     */
    public void addReply(CommentReply reply) {
        replies.add(0, reply);
        notifyDataSetChanged();
    }

    public void setReplyClickListener(OnReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        CommentReply commentReply = replies.get(position);
        MediaLoader.loadPlaceholderBitmap(context, holder.avatarView, commentReply.getImageUrl(), null);
        // The nickname goes into nameView. The text goes into contentView, or is shown as a GIF
        // in emojiView when it matches an emoji name.
        holder.nameView.setText(commentReply.getNickName());
        Emoji emoji = CommonUtils.findEmojiByName(commentReply.getContent());
        if (emoji != null) {
            MediaLoader.loadSourceGif(context, holder.emojiView, null, emoji.url, null);
            holder.emojiView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setText(commentReply.getContent());
            holder.emojiView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        // Replies whose id is 0 or less get an INVISIBLE like button rather than GONE, so the row
        // keeps the same layout.
        if (commentReply.getReplyId() > 0) {
            // Reads the same "comment_reply_up_table" key that FenravoDetailPresenterImpl.likeReply
            // marks after a successful like.
            boolean uped = SharedPrefsUtils.contains2(context, "comment_reply_up_table", String.valueOf(commentReply.getReplyId()));
            ResourceManager skinResources = SkinManager.getInstance().getResourceManager();
            // The icon tint is looked up through the skin's ResourceManager, so it follows the
            // active skin. The count text instead uses the app's day colour resources.
            int resId = uped ? skinResources.getColor("card_action_icon_select_up") : skinResources.getColor("card_action_icon");
            int color = uped ? ContextCompat.getColor(context, R.color.card_action_icon_select_up_day) : ContextCompat.getColor(context, R.color.card_action_icon_day);
            CommonUtils.tintCompoundDrawables(holder.likeButton, resId);
            holder.likeButton.setTextColor(color);
            holder.likeButton.setText(String.valueOf(commentReply.getLikeCount()));
            holder.likeButton.setVisibility(View.VISIBLE);
        } else {
            holder.likeButton.setVisibility(View.INVISIBLE);
        }

        boolean isNightMode = SkinManager.getInstance().needChangeSkin();
        holder.rootLayout.setBackgroundResource(isNightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day);
        holder.nameView.setTextColor(ContextCompat.getColor(context, isNightMode ? R.color.card_title_text_night : R.color.card_title_text_day));

        holder.likeButton.setBackground(ContextCompat.getDrawable(context, isNightMode ? R.drawable.base_btn_bg_night : R.drawable.base_btn_bg_day));
        holder.contentView.setTextColor(ContextCompat.getColor(context, isNightMode ? R.color.card_summary_text_night : R.color.card_summary_text_day));
        // The tag lets ReplyViewHolder.onClick get the reply for the clicked row without looking
        // up its adapter position.
        holder.likeButton.setTag(commentReply);
    }


    /**
     * Finds the row's views once. It registers itself as the like button's click listener.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView nameView;
        private TextView likeButton;
        private ConstraintLayout rootLayout;
        private TextView contentView;
        private ImageView emojiView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.g2);
            nameView = (TextView) itemView.findViewById(R.id.g3);
            likeButton = (TextView) itemView.findViewById(R.id.gg);
            // Places a drawable to the right of the like count. onBindViewHolder tints it each
            // bind.
            likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ca, 0);
            likeButton.setOnClickListener(this);
            rootLayout = (ConstraintLayout) itemView.findViewById(R.id.fx);
            contentView = (TextView) itemView.findViewById(R.id.g0);
            emojiView = (ImageView) itemView.findViewById(R.id.g1);
        }

        @Override
        public void onClick(View v) {

            // Only the like button is given this listener, so only its id is handled.
            switch (v.getId()) {
                case R.id.gg:
                    if (replyClickListener != null) {
                        CommentReply reply = (CommentReply) v.getTag();
                        replyClickListener.onReplyClick((TextView) v, reply);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the clicked like button together with the reply it was bound to.
     */
    public interface OnReplyClickListener {
        void onReplyClick(TextView view, CommentReply reply);
    }

}
