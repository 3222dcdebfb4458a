/*
 * RecyclerView adapter that lists a user's comments and has an edit mode for choosing comments to
 * delete. onBindViewHolder fills each row and stores its Comment as tag R.id.adq on the row view,
 * and the click handler reads it back from there. In edit mode a click toggles the row's radio
 * indicator, records the choice in the comment's isDeleted flag and notifies the listener. Outside
 * edit mode a click opens the detail screen for the comment's fenravoId. Leaving edit mode clears
 * the flag on every comment.
 */
package in.fenravo.ui.userComment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.Emoji;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * Backing list; each method that changes it calls notifyDataSetChanged afterwards.
     */
    private List<Comment> comments = new ArrayList<>();
    private Context context;
    private OnItemSelectListener listener;
    /**
     * Decides both whether the radio is shown and what a row click does.
     */
    private boolean editMode = false;
    /**
     * Read only while binding, and setShowTime does not notify, so it must be set before rows are
     * bound.
     */
    private boolean showTime = false;

    public interface OnItemSelectListener {
        void onItemSelect(Comment item, boolean isSelect);
    }

    public CommentAdapter(final Context context) {
        this.context = context;
    }

    public void removeComments(List<Comment> items) {
        // removeAll matches comments by equals, so the caller must pass the same or equal Comment
        // objects.
        comments.removeAll(items);
        notifyDataSetChanged();
    }

    public void addComments(List<Comment> items) {
        comments.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.iu, parent, false);
        // The listener sits on the whole row; it depends on the tag that onBindViewHolder sets, so
        // a row is only clickable usefully after it has been bound.
        v.setOnClickListener(view -> onItemClick(view));
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        bindAuthor(holder, comment);
        holder.nameText.setText(comment.getNickName());
        if (showTime) {
            // The format puts hours and minutes before the day, month and year; createTime is
            // treated as milliseconds since the epoch by the Date constructor.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
            Date createDate = new Date(comment.getCreateTime());
            holder.timeText.setText(dateFormat.format(createDate));
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        // Content that matches a known emoji name is shown as its animated image, with the text
        // hidden; any other content is shown as text.
        Emoji emoji = CommonUtils.findEmojiByName(comment.getContent());
        if (emoji != null) {
            MediaLoader.loadSourceGif(context, holder.thumbnail, null, emoji.url, null);
            holder.contentText.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setText(comment.getContent());
            holder.contentText.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty covers null too, so a missing or blank summary shows the
        // no_description string.
        if (!TextUtils.isEmpty(comment.getSummary())) {
            holder.summaryText.setText(comment.getSummary());
        } else {
            holder.summaryText.setText(R.string.no_description);
        }

        // bind author badge
        if (comment.getIsVerified() > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            if (comment.getIsVerified() == 1) {
                holder.badge.setImageResource(R.drawable.ni);
            } else if (comment.getIsVerified() == 2) {
                holder.badge.setImageResource(R.drawable.nj);
            } else {
                holder.badge.setImageResource(R.drawable.nk);
            }
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // In edit mode the radio state comes from isDeleted, so a selection survives row
        // recycling; outside edit mode a recycled row's old selection is cleared.
        if (editMode) {
            holder.radio.setVisibility(View.VISIBLE);
            holder.radio.setSelected(comment.getIsDeleted() > 0);
        } else {
            holder.radio.setVisibility(View.GONE);
            if (holder.radio.isSelected()) {
                holder.radio.setSelected(false);
            }
        }

        holder.applyTheme();
        holder.root.setTag(R.id.adq, comment);
    }

    /**
     * Prefers userImageNew and falls back to imageUrl only when the former is null or empty.
     */
    private void bindAuthor(final CommentViewHolder holder, Comment comment) {
        String image = !TextUtils.isEmpty(comment.getUserImageNew())
                ? comment.getUserImageNew() : comment.getImageUrl();
        MediaLoader.loadPlaceholderBitmap(context, holder.avatar, image, null);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The view is the row root; a0n is the same view the holder calls radio, and its selected
     * state is flipped. The comment's isDeleted flag is written only when a listener is set.
     */
    private void onRadioSelect(View view) {
        View indicator = view.findViewById(R.id.a0n);
        boolean isSelect = !indicator.isSelected();
        Logger.d("onRadioSelectClick isSelect:" + isSelect);
        indicator.setSelected(isSelect);
        if (listener != null) {
            Comment item = (Comment) view.getTag(R.id.adq);
            item.setIsDeleted(isSelect ? 1 : 0);
            listener.onItemSelect(item, isSelect);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode resets every isDeleted flag, so that on rebind no radio shows as
        // selected and the next edit mode starts empty.
        if (!editMode) {
            for (Comment item : comments) {
                item.setIsDeleted(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void onItemClick(View view) {
        if (editMode) {
            onRadioSelect(view);
        } else {
            // Outside edit mode the comment is read from the row tag and its fenravoId opens the
            // detail screen.
            Comment item = (Comment) view.getTag(R.id.adq);
            Logger.d("onCommentItemClick comment:" + item);
            FenravoDetailActivity.start(context, 3, item.getFenravoId());
        }

    }

    /**
     * Finds each child view once per row so that binding does not search again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameText;
        public TextView timeText;
        public ImageView radio;
        public TextView contentText;
        public TextView summaryText;
        public CircleImageView avatar;
        public ImageView thumbnail;
        public ImageView badge;

        public CommentViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.abu);
            nameText = (TextView) itemView.findViewById(R.id.acd);
            timeText = (TextView) itemView.findViewById(R.id.gf);
            radio = (ImageView) itemView.findViewById(R.id.a0n);
            contentText = (TextView) itemView.findViewById(R.id.fh);
            summaryText = (TextView) itemView.findViewById(R.id.a7g);
            thumbnail = (ImageView) itemView.findViewById(R.id.jt);
            badge = (ImageView) itemView.findViewById(R.id.ad5);
        }

        /**
         * Called on every bind, so a skin change shows on rows as they are rebound; needChangeSkin
         * picks the night resources.
         */
        public void applyTheme() {
            boolean isDarkMode = SkinManager.getInstance().needChangeSkin();
            root.setBackground(ContextCompat.getDrawable(context, isDarkMode
                    ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
            nameText.setTextColor(ContextCompat.getColor(context, isDarkMode
                    ? R.color.author_name_text_night : R.color.author_name_text_day));
            timeText.setTextColor(ContextCompat.getColor(context, isDarkMode
                    ? R.color.card_title_text_night : R.color.card_title_text_day));
            contentText.setTextColor(ContextCompat.getColor(context, isDarkMode
                    ? R.color.card_summary_text_night : R.color.card_summary_text_day));
            summaryText.setBackgroundColor(ContextCompat.getColor(context, isDarkMode
                    ? R.color.base_page_bg_night : R.color.bo));
        }
    }
}
