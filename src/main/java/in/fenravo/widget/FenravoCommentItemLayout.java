/*
 * Shows one comment as a list row: author name, the text or a matching emoji GIF, an optional
 * "hot" or "new" tag, a like counter, a reply count and an avatar. onCommentUpdated binds a
 * comment and rebuilds every part of the row, so the row can be reused for another comment.
 * onDetailAction supplies the listener that gets clicks and likes, and onItemUpdated supplies the
 * item whose comment count goes into the "new" tag. onItemUpdated therefore has to run before
 * onCommentUpdated for that count to appear. The like state is read from shared preferences on
 * each bind, then changed only in memory when the user taps like.
 */
package in.fenravo.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.Emoji;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.DetailActionListener;
import in.fenravo.ui.detail.DetailListener;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;

public class FenravoCommentItemLayout extends LinearLayout implements DetailActionListener {
    private ImageView avatarView, imageContentView;
    private TextView nameView, contentView, replyCountView, upCountView;
    /**
     * Fallback avatars for comments without an image, picked by position % 4 in onCommentUpdated.
     */
    private int[] avatarDrawables;
    private Context context;
    private TextView tagLabel;
    private View highlightBar;
    private boolean hasUp;
    private FenravoComment comment;
    private FenravoItem item;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinManager.getInstance().injectSkin(this);
    }

    public FenravoCommentItemLayout(Context context) {
        this(context, null);
    }

    public FenravoCommentItemLayout(Context srcContext, AttributeSet attrs) {
        this(srcContext, attrs, 0);
    }

    public FenravoCommentItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarDrawables = new int[]{R.drawable.nc, R.drawable.nd, R.drawable.ne, R.drawable.nf};
        this.context = context;
        initViews();
    }

    private DetailListener listener;

    private void initViews() {
        // Inflating with attachToRoot true makes the layout's children direct children of this
        // LinearLayout; clearing first keeps a second inflate from stacking rows.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.gi, this, true);
        highlightBar = findViewById(R.id.fx);
        tagLabel = (TextView) findViewById(R.id.fw);
        avatarView = (ImageView) findViewById(R.id.g2);
        avatarView.setOnClickListener(v -> onAvatarClick());

        nameView = (TextView) findViewById(R.id.g3);
        contentView = (TextView) findViewById(R.id.g0);
        upCountView = (TextView) findViewById(R.id.gg);
        // Starts with the unliked icon; onCommentUpdated sets the icon again on every bind.
        upCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cc, 0, 0, 0);
        upCountView.setOnClickListener(v -> upComment());

        replyCountView = (TextView) findViewById(R.id.fz);
        imageContentView = (ImageView) findViewById(R.id.g1);

        setOnClickListener(v -> onItemClick());
    }

    /**
     * Needs comment from a prior onCommentUpdated. hasUp lets a second tap on the same bound
     * comment do nothing, so the count rises at most once per bind.
     */
    private void upComment() {
        Logger.d("postCommentUpAction hasUp:" + hasUp);
        if (!hasUp) {
            // The animated icon is only used on API 22 and up; older devices still get the new
            // colour and count below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                upCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cb, 0, 0, 0);
                CommonUtils.startCompoundAnimations(upCountView);
            }
            hasUp = true;
            // Updates the count in place so the row changes at once, e.g. 4 likes shows 5.
            comment.likeCount++;
            upCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_action_icon_select_up_day));
            upCountView.setText(String.valueOf(comment.likeCount));
            if (listener != null) {
                // Action code 1 is what the listener receives for a like from this row.
                listener.onCommentAction(comment, 1);
            }
        }
    }

    private void onItemClick() {
        if (listener != null) {
            listener.onCommentClick(comment);
        }
    }

    private void onAvatarClick() {
        if (listener != null) {
            listener.onUserClick(comment.accountId, comment.nickName, comment.userImage);
        }
    }


    /**
     * If the comment text names an emoji that has a non-empty URL, the GIF replaces the text.
     * Otherwise the plain text is shown, so exactly one of the two views is visible.
     */
    public void bindContent(final FenravoComment comment) {
        Emoji emoji = CommonUtils.findEmojiByName(comment.comment);
        if (emoji != null && !TextUtils.isEmpty(emoji.url)) {
            MediaLoader.loadSourceGif(context, imageContentView, null, emoji.url, null);
            imageContentView.setVisibility(View.VISIBLE);
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(comment.comment);
            imageContentView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCommentUpdated(final int position, FenravoComment comment, int type) {
        // Kept for the click and like handlers, which read it later.
        this.comment = comment;
        nameView.setText(comment.nickName);
        bindContent(comment);
        // Type 1 tags the row as hot with a tinted bar. Type 2 tags it as new, with the item count
        // when an item is set, e.g. the new-comment label followed by "(12)". Any other type hides
        // the tag. A colour of 0 makes the bar transparent.
        if (type == 1) {//hot
            tagLabel.setText(R.string.hot_comment);
            tagLabel.setVisibility(View.VISIBLE);
            highlightBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hot_comment_bg_day));
        } else if (type == 2) {//new
            if (item != null) {
                String text = getResources().getString(R.string.new_comment) + "(" + String.valueOf(item.commentCount) + ")";
                tagLabel.setText(text);
            } else {
                tagLabel.setText(R.string.new_comment);
            }
            tagLabel.setVisibility(View.VISIBLE);
            highlightBar.setBackgroundColor(0);
        } else {
            tagLabel.setVisibility(View.GONE);
            highlightBar.setBackgroundColor(0);
        }
        // A comment with id 0 gets no like control, and its like state is not looked up.
        if (comment.commentId == 0) {
            upCountView.setVisibility(GONE);
        } else {
            upCountView.setVisibility(VISIBLE);
            // Both conditions must hold: the id is stored in "comment_up_table" and the count is
            // above 0. For example, a stored id with likeCount 0 still shows as unliked.
            hasUp = SharedPrefsUtils.contains(getContext(), "comment_up_table",
                    String.valueOf(comment.commentId)) && comment.likeCount > 0;
            int iconRes = R.drawable.cc, colorInt = ContextCompat.getColor(getContext(), R.color.card_action_icon_day);
            if (hasUp) {
                colorInt = ContextCompat.getColor(getContext(), R.color.card_action_icon_select_up_day);
                iconRes = R.drawable.ca;
            }
            upCountView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            upCountView.setTextColor(colorInt);
            upCountView.setText(String.valueOf(comment.likeCount));
        }
        if (comment.userImage == null || comment.userImage.isEmpty()) {
            // E.g. position 6 picks index 2 of the four fallbacks.
            avatarView.setImageResource(avatarDrawables[position % 4]);
        } else {
            MediaLoader.loadPlaceholderBitmap(getContext(), avatarView, comment.userImage, null);
        }

        if (comment.replyCount > 0) {
            // The reply count fills the placeholder in the string resource; with no replies the
            // line is hidden.
            replyCountView.setText(String.format(getResources().getString(R.string.view_comment_reply), comment.replyCount));
            replyCountView.setVisibility(VISIBLE);
        } else {
            replyCountView.setVisibility(GONE);
        }
    }

    @Override
    @Deprecated
    public void onDetailAction(DetailListener listener) {
        // Every click handler checks this for null, so taps before it is set do nothing.
        this.listener = listener;
    }

    @Override
    @Deprecated
    public void onItemUpdated(int position, FenravoItem entity, int clickedIndex, boolean isPlaying, boolean isFullscreen) {
        // Only stored here; the next type-2 bind reads its commentCount.
        this.item = entity;
    }
}
