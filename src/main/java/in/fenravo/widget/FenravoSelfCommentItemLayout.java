/*
 * Displays one comment row on a detail page: nickname, avatar, text or emoji GIF, an up-vote count
 * and an optional hot or new tag. Taps on the row, the avatar and the up button go to a
 * DetailListener. The view inflates its own layout in the constructor and gets skin attributes
 * when attached. The listener and the parent item arrive through onDetailAction and onItemUpdated,
 * then onCommentUpdated binds a comment and reads from shared preferences whether it was already
 * up-voted. Up-vote taps update the bound comment and the count text locally and report action 1
 * to the listener.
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

public class FenravoSelfCommentItemLayout extends LinearLayout implements DetailActionListener {
    private TextView nickname, contentText, upButton, tagLabel, replyCount;
    private ImageView avatar, emoticonImage;
    private DetailListener actionListener;
    private View divider;
    /**
     * True when the current comment counts as up-voted; set on each bind and by a tap, and it
     * blocks further up-votes.
     */
    private boolean hasUp;
    private FenravoComment comment;

    /**
     * Fallback avatars chosen by list position when the comment has no image.
     */
    private int[] avatarPlaceholders = {
            R.drawable.nc, R.drawable.nd, R.drawable.ne, R.drawable.nf
    };
    /**
     * Parent item from onItemUpdated; only used for the comment count in the type 2 tag.
     */
    private FenravoItem item;
    private Context context;

    public FenravoSelfCommentItemLayout(Context context) {
        this(context, null);
    }

    public FenravoSelfCommentItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoSelfCommentItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Children are inflated here, so they exist even when the view is created in code.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinManager.getInstance().injectSkin(this);
    }

    private void initViews() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.gj, this, true);

        divider = findViewById(R.id.fx);
        tagLabel = (TextView) findViewById(R.id.fw);
        avatar = (ImageView) findViewById(R.id.g2);
        avatar.setOnClickListener(view -> onAvatarClick());
        nickname = (TextView) findViewById(R.id.g3);
        contentText = (TextView) findViewById(R.id.g0);

        upButton = (TextView) findViewById(R.id.gg);
        upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cc, 0, 0, 0);
        upButton.setOnClickListener(v -> onUpClick());
        replyCount = (TextView) findViewById(R.id.fz);
        emoticonImage = (ImageView) findViewById(R.id.g1);
        // A tap anywhere else on the row goes to onCommentClick; the avatar and the up button have
        // their own listeners.
        setOnClickListener(view -> onItemClicked());
    }

    private void onItemClicked(){
        if (actionListener != null) {
            actionListener.onCommentClick(comment);
        }
    }

    private void onUpClick(){
        Logger.d("postCommentUpAction hasUp:" + hasUp);
        // Only the first tap counts: the like count and its text change locally before the
        // listener is told with action 1.
        if (!hasUp) {
            // From API 22 up the drawable moves to the right slot and animates; below that only
            // the colour and the count change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                upButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb, 0);
                CommonUtils.startCompoundAnimations(upButton);
            }
            hasUp = true;
            // Changes the bound comment object itself, so the new count stays with that object.
            comment.likeCount += 1;
            upButton.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.card_action_icon_select_up_day));
            upButton.setText(String.valueOf(comment.likeCount));
            if (actionListener != null) {
                actionListener.onCommentAction(comment, 1);
            }
        }
    }

    private void onAvatarClick() {
        // With no listener the tap does nothing; a comment must be bound first, since its fields
        // are read.
        if (actionListener != null) {
            actionListener.onUserClick(comment.accountId, comment.nickName,
                                                   comment.userImage);
        }
    }

    @Override
    public void onCommentUpdated(int position, FenravoComment comment, int type) {
        this.comment = comment;
        nickname.setText(comment.nickName);
        bindContent(comment);

        // Type 1 shows the hot tag and a tinted divider. Type 2 shows the new-comment text,
        // followed by "(12)" when the item has 12 comments. Other types hide the tag. Type 2 and
        // other types clear the divider colour.
        if (type == 1) {
            tagLabel.setText(R.string.hot_comment);
            tagLabel.setVisibility(VISIBLE);
            divider.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.hot_comment_bg_day));
        } else if (type == 2) {
            if (item != null) {
                String labelText = getResources().getString(R.string.new_comment) + "(" + String.valueOf(item.commentCount) + ")";
                tagLabel.setText(labelText);
            } else {
                tagLabel.setText(R.string.new_comment);
            }
            tagLabel.setVisibility(VISIBLE);
            divider.setBackgroundColor(0);
        } else {
            tagLabel.setVisibility(GONE);
            divider.setBackgroundColor(0);
        }

        // A comment id of 0 hides the up button, so no stored up state is read for it.
        if (comment.commentId == 0) {
            upButton.setVisibility(GONE);
        } else {
            upButton.setVisibility(VISIBLE);
            // Counted as up-voted only if the id is in the comment_up_table store and the like
            // count is positive, so a stored id with 0 likes shows as not up-voted.
            hasUp = SharedPrefsUtils.contains2(getContext(),
                                               "comment_up_table",
                                               String.valueOf(comment.commentId));
            hasUp = hasUp && comment.likeCount > 0;

            int colorResId =
                    hasUp ? R.color.card_action_icon_select_up_day : R.color.card_action_icon_day;
            int drawableResId = hasUp ? R.drawable.ca : R.drawable.cc;

            upButton.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
            upButton.setTextColor(ContextCompat.getColor(getContext(), colorResId));
            upButton.setText(String.valueOf(comment.likeCount));
        }

        String userImage = comment.userImage;
        if (userImage != null && !userImage.isEmpty()) {
            MediaLoader.loadPlaceholderBitmap(getContext(), avatar, userImage, null);
        } else {
            // E.g. position 6 gives 6 % 4 = 2, the third placeholder.
            avatar.setImageResource(avatarPlaceholders[position % 4]);
        }

        // The reply text is formatted with the reply count and shown only when that count is above
        // zero.
        if (comment.replyCount > 0) {
            replyCount.setText(String.format(getResources().getString(R.string.view_comment_reply),
                                             comment.replyCount));
            replyCount.setVisibility(VISIBLE);
        } else {
            replyCount.setVisibility(GONE);
        }
    }

    public void bindContent(FenravoComment comment) {
        // The whole comment text is looked up as an emoji name; a match that has a URL shows the
        // GIF in place of the text.
        Emoji emoji = CommonUtils.findEmojiByName(comment.comment);

        if (emoji != null && !TextUtils.isEmpty(emoji.url)) {
            MediaLoader.loadSourceGif(context, emoticonImage, null, emoji.url, null);
            emoticonImage.setVisibility(VISIBLE);
            contentText.setVisibility(GONE);
        } else {
            contentText.setText(comment.comment);
            emoticonImage.setVisibility(GONE);
            contentText.setVisibility(VISIBLE);
        }
    }

    @Deprecated
    @Override
    public void onDetailAction(DetailListener listener) {
        this.actionListener = listener;
    }

    @Deprecated
    @Override
    public void onItemUpdated(int position, FenravoItem fenravoItem, int cardAction, boolean isCardChanged, boolean isResult) {
        // Call before onCommentUpdated so that a type 2 tag can show the comment count.
        this.item = fenravoItem;
    }
}
