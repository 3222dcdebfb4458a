/*
 * A FenravoItemLayout variant for the gallery that takes its view tree from its own layout. Its
 * overrides run the base step first where they call super, then hide the marker icon, author name
 * and author badge and apply night colors and icons. It binds the counts with text labels in place
 * of zero counts and sizes the media area to the screen width. Beyond bindCounts, the like icon is
 * also reset separately when the scroll listener moves coverage to another item.
 */
package in.fenravo.ui.imgaegallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import common.util.log.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.like.LikeChangeInfo;
import in.fenravo.like.LikeChangeManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.GodCommentView;
import in.fenravo.widget.FenravoItemLayout;

/**
 * Night-colored variant of FenravoItemLayout for the gallery. It hides the author name and badge and
 * the online badge, and uses night icons and colors for the counts.
 */
public class ImageGalleryItemLayout extends FenravoItemLayout {

    public ImageGalleryItemLayout(Context context) {
        super(context);
    }

    public ImageGalleryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(int position, FenravoItem item, boolean isReset, boolean loadImage, int tab) {
        // Only delegates to the base bind.
        super.bind(position, item, isReset, loadImage, tab);
    }

    @Override
    public void bind(int position, FenravoItem item, boolean isReset, boolean loadImage, int tab, boolean withUserAction) {
        super.bind(position, item, isReset, loadImage, tab, withUserAction);
        // Hidden after the base bind so that the base bind cannot leave the marker showing.
        markerIcon.setVisibility(GONE);
    }

    @Override
    protected int getInflateLayoutId() {
        return R.layout.ha;
    }

    @Override
    public void bindTitle(FenravoItem item) {
        super.bindTitle(item);
        // Hidden after the base title binding sets them.
        authorName.setVisibility(GONE);
        authorBadgeText.setVisibility(GONE);
    }

    @Override
    protected void bindGodComment(FenravoItem item) {
        Logger.debug("properGodComment: " + item.godComment);
        // The comment is shown only when it exists and has a positive id; otherwise the stub is
        // hidden.
        if (item.godComment != null && item.godComment.getCommentId() > 0) {
            // The stub is inflated and its listener attached only once, because a ViewStub can
            // only be inflated once. Later binds reuse the same view.
            if (godCommentView == null) {
                godCommentView = (GodCommentView) godCommentStub.inflate();
                godCommentView.setGodCommentClickListener(new GodCommentView.GodCommentClickListener() {
                    @Override
                    public void onCommentClick(int authorId, String authorName, String content) {
                        CommonUtils.logUserEvent("new_user_hot_comment_click", getContext());
                        // A comment click is handled like an item change with isLiked false, which
                        // also logs the card click event.
                        notifyItemChanged(false);
                    }
                });
            }
            godCommentView.setFenravoItem(item);
            ((TextView) godCommentView.findViewById(R.id.mg)).setTag(null);
            ((TextView) godCommentView.findViewById(R.id.mg)).setTextColor(ContextCompat.getColor(getContext(), R.color.card_summary_text_night));
            // Character.toChars gives two chars here, because the code point is above 0xFFFF.
            String hotEmoji = new String(Character.toChars(0x1F525));
            // For user "a" with content "b", the text is the prefix followed by "a: b".
            String hotContent = hotEmoji + item.godComment.getUserName() + ": " + item.godComment.getContent();
            ((TextView) godCommentView.findViewById(R.id.mg)).setText(hotContent);
            godCommentView.setVisibility(VISIBLE);
        } else {
            godCommentStub.setVisibility(GONE);
        }
    }


    @Override
    protected void bindSummary() {
        summaryText.setTextColor(ContextCompat.getColor(getContext(), R.color.card_summary_text_night));
        RelativeLayout.LayoutParams summaryParams = (RelativeLayout.LayoutParams) summaryText.getLayoutParams();
        // Clears every margin so the summary sits flush with its parent.
        summaryParams.setMargins(0, 0, 0, 0);
        summaryText.setBackgroundResource(Color.TRANSPARENT);
        summaryBackground.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void notifyItemChanged(boolean isLiked) {
        super.notifyItemChanged(isLiked);
        // Logs the click after the base handling has run.
        CommonUtils.logUserEvent("new_user_card_image_click", getContext());
    }

    @Override
    protected void bindCounts(FenravoItem item) {
        Drawable dCommentIcon = ContextCompat.getDrawable(getContext(),
                R.drawable.ic_fenravo_item_comment_night);
        commentCountText.setCompoundDrawablesWithIntrinsicBounds(null, dCommentIcon, null, null);
        commentCountText.setTag(null);

        Drawable dSaveIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_fenravo_item_save_night);
        saveText.setCompoundDrawablesWithIntrinsicBounds(null, dSaveIcon, null, null);
        saveText.setTag(null);

        int shareCount = item.shareCount;
        int commentCount = item.commentCount;
        int likeCount = item.upCount;

        // A zero count shows a text label instead of a number. The comment and share counts below
        // follow the same pattern.
        if (likeCount == 0) {
            likeCountText.setText(R.string.like);
        } else {
            likeCountText.setText(CommonUtils.formatNumber(likeCount));
        }
        int itemNightColor = ContextCompat.getColor(getContext(), R.color.card_title_text_night);
        saveText.setTextColor(itemNightColor);
        likeCountText.setTextColor(itemNightColor);

        if (commentCount == 0) {
            // A literal string is used here, while the like and share labels come from resources.
            commentCountText.setText("Comment");
        } else {
            commentCountText.setText(CommonUtils.formatNumber(commentCount));
        }
        commentCountText.setTextColor(itemNightColor);

        if (shareCount == 0) {
            shareCountText.setText(R.string.text_share);
        } else {
            shareCountText.setText(CommonUtils.formatNumber(shareCount));
        }

        shareCountText.setTextColor(itemNightColor);

        LikeChangeInfo config = LikeChangeManager.getInstance(getContext()).getConfigForItem(item);
        upEffectLayout.setCustomIcons(config.getLikeEffectIcons());
        int cardActionColor = SkinManager.getInstance().getResourceManager().getColor("card_action_icon_select_up");
        // The liked look needs both a user action of 0 and at least one up vote. The select color
        // then replaces the night color set earlier.
        if (item.userAction == 0 && item.upCount > 0) {
            upButton.setImageResource(config.getLikedIconId());
            likeIcon.setImageResource(R.drawable.bv);
            likeCountText.setTextColor(cardActionColor);
        } else {
            upButton.setImageResource(config.getNightIconId());
            likeCountText.setTextColor(itemNightColor);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Clears the tag after the base init has set up the views.
        summaryText.setTag(null);
    }

    @Override
    public void resetLikeIcon() {
        // Returns early if likeIcon is null.
        if (likeIcon == null) return;
        likeIcon.setImageResource(R.drawable.ic_fenravo_item_whatsapp_default_night);
        likeIcon.clearAnimation();
    }

    @Override
    public void resizeMediaGroup() {
        if (mediaRect == null){
            mediaRect = new Rect();
        }
        // The rectangle holds the item's own width and height, and only the aspect ratio is used.
        mediaRect.set(0, 0, fenravoItem.width, fenravoItem.height);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaGroup.getLayoutParams();
        params.width = CommonUtils.getLastScreenWidth();
        // Height keeps the item's aspect ratio at full screen width. For a 1080 pixel screen and a
        // 600x400 item, the height is 1080 * 400 / 600 = 720.
        params.height = (int)(CommonUtils.getLastScreenWidth() * mediaRect.height() * 1.0f / mediaRect.width());
        Logger.debug("resizeMediaGroup xxxx :" + fenravoItem.authorName + " " + fenravoItem.width + " " + fenravoItem.height + " " + params.width + " " + params.height);
        mediaGroup.setLayoutParams(params);
    }

}
