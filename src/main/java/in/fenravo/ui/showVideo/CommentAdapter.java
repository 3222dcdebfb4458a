/*
 * Shows a list of comments, each with an avatar, text and a like icon, and passes like and avatar
 * taps to one CommentClickListener. Each bind stores the comment as the row view's tag. The
 * handlers are set up once in the holder's constructor and read that tag, so they act on whichever
 * comment is bound at that moment. A per-holder voted flag is reset by each bind and lets at most
 * one like through per binding. The list changes through addComments, removeComment and
 * insertComment, which notify the RecyclerView, or through the public list itself.
 */
package in.fenravo.ui.showVideo;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.bean.FenravoComment;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends  RecyclerView.Adapter<CommentAdapter.CommentViewHolder>{
    /**
     * Public backing list read by getItemCount and onBindViewHolder; changes made to it from
     * outside need their own notify call.
     */
    public List<FenravoComment> comments = new ArrayList();

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fw,parent,false);
        return new CommentViewHolder(commentView);
    }

    /**
     * Appends a page and redraws the whole list; null or empty input changes nothing and sends no
     * notification.
     */
    public void addComments(List<FenravoComment> comments) {
        if(comments != null && !comments.isEmpty()) {
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are ignored; a valid one is removed and only that row is animated
     * out.
     */
    public void removeComment(int position) {
        if(position >= 0 && position < comments.size()) {
            comments.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The position must name an existing row, 0 to size - 1, and the new comment goes in before
     * it; with 3 comments, position 3 is ignored rather than appended.
     */
    public void insertComment(FenravoComment comment, int position) {
        if(position >= 0 && position < comments.size()) {
            comments.add(position,comment);
            notifyItemInserted(position);
        }
    }
    private CommentClickListener clickListener;
    public void setClickListener(CommentClickListener listener) {
        this.clickListener = listener;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView contentView;
        ImageView likeIcon;
        /**
         * Like gate. It is true once a like went through, when the comment was already liked, or
         * when it has id 0; each bind sets it again.
         */
        private boolean voted;

        @SuppressLint("ClickableViewAccessibility")
        CommentViewHolder(View  itemView){
            super(itemView);
            avatarView = itemView.findViewById(R.id.d0);
            contentView = itemView.findViewById(R.id.d1);
            likeIcon = itemView.findViewById(R.id.d2);

            contentView.setOnTouchListener((v,event) -> {
                FenravoComment comment = (FenravoComment) itemView.getTag();
                // A like needs a bound comment, a listener, and a positive id or author status.
                // voted turns true on the first touch event that passes, so the listener gets only
                // that event and later ones return false unconsumed. Author rows keep their status
                // icon.
                boolean enableLike = !voted && clickListener != null && (itemView.getTag() instanceof FenravoComment)
                        && (comment.commentId > 0 || comment.isAuthor);
                if (enableLike) {
                    voted = true;
                    if (!comment.isAuthor) {
                        likeIcon.setImageResource(R.drawable.ca);

                    }
                    return clickListener != null && clickListener.onLikeTouch(v,(FenravoComment) itemView.getTag(),event);
                } else {
                    return false;
                }
            });
            // Same gate on the click path; here the listener is called before the icon switches to
            // the liked drawable.
            likeIcon.setOnClickListener(v->{
                FenravoComment comment = (FenravoComment) itemView.getTag();
                boolean enableLike = !voted && clickListener != null && (itemView.getTag() instanceof FenravoComment)
                        && (comment.commentId > 0 || comment.isAuthor);
                if (enableLike) {
                    voted = true;
                    clickListener.onLikeClick(v,(FenravoComment) itemView.getTag());
                    if (!comment.isAuthor) {
                        likeIcon.setImageResource(R.drawable.ca);

                    }
                }
            });
            avatarView.setOnClickListener(v-> {
                if (clickListener != null && (itemView.getTag() instanceof FenravoComment)) {
                    FenravoComment comment = (FenravoComment) itemView.getTag();
                    clickListener.onAvatarClick(v, comment);
                }
            });
        }

        /**
         * Id 0 hides the icon and locks the row as voted. Other ids look up the liked state in the
         * "comment_up_table" preferences, keyed by the id as a string, and pick the liked or
         * unliked drawable to match.
         */
        private void bindLikeState(FenravoComment FenravoComment) {
            if (FenravoComment.commentId == 0) {
                likeIcon.setVisibility(View.GONE);
                voted = true;
            } else {
                likeIcon.setVisibility(View.VISIBLE);
                voted = SharedPrefsUtils.contains(itemView.getContext(), "comment_up_table",
                        String.valueOf(FenravoComment.commentId));

                int likeState = voted ? R.drawable.ca : R.drawable.cc;
                likeIcon.setImageResource(likeState);
            }
        }

        public void bind(FenravoComment comment) {
            com.orhanobut.logger.Logger.d("bindComment " + getLayoutPosition() + " " + comment.comment);

            // A comment with empty text leaves the row invisible but still taking space, and
            // clears voted.
            if (!TextUtils.isEmpty(comment.comment)) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setTag(comment);
                contentView.setText(comment.comment);
                MediaLoader.loadPlaceholderBitmap(itemView.getContext(), avatarView, comment.getAvatarUrl(), null);
                if (comment.isAuthor) {
                    int icon;
                    // Author rows get an icon picked by status: 2, 5, 10, 15 and 20 each have
                    // their own drawable, and any other value falls back to a default. voted is
                    // set to false so the gate stays open.
                    switch (comment.status) {
                        case 2:
                            icon = R.drawable.p6;
                            break;
                        case 5:
                            icon = R.drawable.p8;
                            break;
                        case 10:
                            icon = R.drawable.p4;
                            break;
                        case 15:
                            icon = R.drawable.p5;
                            break;
                        case 20:
                            icon = R.drawable.p7;
                            break;
                        default:
                            icon = R.drawable.p3;
                    }
                    likeIcon.setImageResource(icon);
                    likeIcon.setVisibility(View.VISIBLE);
                    voted = false;
                } else {
                    // Starts from the unliked drawable; bindLikeState then hides it or replaces it
                    // from the saved state.
                    likeIcon.setImageResource(R.drawable.cc);
                    bindLikeState(comment);
                }
            } else {
                itemView.setVisibility(View.INVISIBLE);
                voted = false;
            }
        }
    }


    /**
     * onLikeTouch's return value decides whether the text view consumes the touch event.
     */
    interface CommentClickListener {
        void onLikeClick(View view, FenravoComment comment);

        boolean onLikeTouch(View v, FenravoComment comment, MotionEvent event);

        void onAvatarClick(View v, FenravoComment comment);
    }
}
