/*
 * Feed item view for a user's own submissions. It extends FenravoItemLayout with a review status
 * label and a delete icon when showStatus is on. bind runs the parent bind with edit mode forced
 * off and keeps the real value itself, so shouldInterceptClick can turn taps into selection
 * toggles. Tapping the label explains the review result in a toast or dialog. Tapping the delete
 * icon asks for confirmation and reports through itemListener.onItemClick. On every bind the
 * author name and avatar are disabled and the follow view is hidden.
 */
package in.fenravo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;

/**
 * 用户提交内容(被剧等)的展示界面
 */

public class UserCenterItemLayout extends FenravoItemLayout {

    /**
     * statusText and deleteIcon are built lazily in bind, and only when showStatus is
     * true. Until then they stay null and are reused on later binds.
     */
    private TextView statusText;
    private boolean showStatus = false;
    private ImageView deleteIcon;
    /**
     * Copied from bind. When true, a tap on the item toggles selection instead of doing
     * its normal action.
     */
    private boolean editMode = false;

    public UserCenterItemLayout(Context context) {
        super(context);
    }

    public UserCenterItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Status 0 gets a toast. Any other status looks up the reject reason code. A code not listed
     * leaves res at 0 and shows nothing, for example reason 7.
     */
    private void showStatusReason() {
        if (fenravoItem == null) {
            return;
        }
        // 正在处理中
        if (fenravoItem.status == 0) {
            Toast.makeText(getContext(), R.string.toast_review_checking, Toast.LENGTH_LONG).show();
        } else {
            int res = 0;
            // 获取reject reason.
            switch (fenravoItem.rejectReason) {
                case 1:
                    res = R.string.show_decline_reason_copyright_violation;
                    break;
                case 2:
                    res = R.string.show_decline_reason_spam;
                    break;
                case 3:
                    res = R.string.show_decline_reason_ads;
                    break;
                case 4:
                    res = R.string.show_decline_reason_bloody;
                    break;
                case 5:
                    res = R.string.show_decline_reason_porn;
                    break;
                case 6:
                    res = R.string.show_decline_reason_repeat;
                    break;
                // Codes 31 and 32 share one message.
                case 31:
                case 32:
                    res = R.string.show_posted_reason_funny;
                    break;
                // 不同意时的上传时理由
                case 21:
                    res = R.string.show_decline_reason_boring_contents;
                    break;
                case 22:
                    res = R.string.show_decline_reason_politics;
                    break;
                case 23:
                    res = R.string.show_decline_reason_offensive;
                    break;
                case 24:
                    res = R.string.show_decline_reason_watermarks;
                    break;
                case 25:
                    res = R.string.show_decline_reason_conflict;
                    break;
                case 26:
                    res = R.string.show_decline_reason_greeting_contents;
                    break;
                default:
                    break;
            }
            if (res != 0) {
                new AlertDialog.Builder(getContext())
                        .setMessage(res)
                        .setPositiveButton(R.string.layout_user_center_item_i_know_str, (dialog, which) -> dialog.dismiss())
                        .create().show();
            }
        }
    }

    /**
     * The new selection comes from the icon's current state, not from fenravoItem.isSelected. It is
     * then written back to the icon and reported. Requires deleteIcon, which exists only after a
     * bind with showStatus true.
     */
    private void toggleSelection() {
        // For example, if the icon is unselected, the item becomes selected, the icon is selected,
        // and the listener is told true.
        fenravoItem.isSelected = !deleteIcon.isSelected();
        Logger.debug("onRadioSelectClick isSelected:" + fenravoItem.isSelected);
        deleteIcon.setSelected(fenravoItem.isSelected);
        if (itemListener != null) {
            itemListener.onItemFavoriteChanged(fenravoItem, fenravoItem.isSelected);
        }
    }

    @Override
    protected void bindVideo() {
        super.bindVideo();
        // Only applies when status is shown. Otherwise the share button keeps whatever the parent
        // bind set.
        if (videoPlayer != null && showStatus) {
            if (fenravoItem.status == -1 || fenravoItem.status == 0) {
                // 评测中和不同意的时候不显示分享按钮
                videoPlayer.setShareVisible(GONE);
            }
        }
    }

    /**
     * Styles the status label from fenravoItem.status: 0 is checking, 1 is posted, -1 is declined.
     * The bottom bar shows only for 1. For any other status the text and bar keep their previous
     * state, but the background is still tinted with the default color. Requires statusText to be
     * built.
     */
    void bindStatusLabel() {

        final TextView text = statusText;
        int properStatus = fenravoItem.status;
        Logger.debug("properStatus: " + properStatus);
        // The background is fetched on each bind, then wrapped and tinted below.
        Drawable raw = ContextCompat.getDrawable(getContext(), R.drawable.dq);
        int colorRes = R.color.d1;
        if (properStatus == 0) {
            text.setText(R.string.status_checking);
            bottomBar.setVisibility(GONE);
            colorRes = R.color.d1;
            // Clears a left icon that an earlier declined bind may have set, since item views are
            // reused.
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } else if (properStatus == 1) { // 同意
            text.setText(R.string.status_posted);
            bottomBar.setVisibility(VISIBLE);
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            colorRes = R.color.f6;

        } else if (properStatus == -1) {
            text.setText(R.string.status_declined);
            // 不同意时底部按钮应该不显示
            bottomBar.setVisibility(GONE);
            colorRes = R.color.f7;
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lw, 0, 0, 0);
            // The padding is in pixels, not dp.
            text.setCompoundDrawablePadding(8);
        }
        ColorStateList stateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes));
        // Wrapping lets setTintList take effect on platform versions without native drawable
        // tinting.
        Drawable wrap = DrawableCompat.wrap(raw);
        DrawableCompat.setTintList(wrap, stateList);
        text.setBackground(wrap);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Must be set before bind. It decides whether the status label and delete icon are
     * built, and it also changes isAnonymous and bindVideo.
     */
    public void setShowStatus(boolean b) {
        showStatus = b;
    }

    @Override
    protected boolean shouldInterceptClick() {
        Logger.debug("clickFenravoItemView isEditMode:" + editMode);
        // In edit mode a tap toggles selection, and returning true stops the parent's normal click
        // handling.
        if (editMode) {
            toggleSelection();
            return true;
        }
        return false;
    }

    @Override
    public boolean isAnonymous(FenravoItem item) {
        // With status shown the item is never treated as anonymous. Otherwise the parent decides.
        return !showStatus && super.isAnonymous(item);
    }

    @Override
    public void bind(final int position, final FenravoItem item, boolean favorite, boolean editMode, int adSection) {
        // The parent always gets edit mode off. The caller's value is kept in this.editMode and
        // used only in shouldInterceptClick.
        super.bind(position, item, favorite, false, adSection);
        // For fenravoType 5, and only when needReview is false, media content is bound again after
        // the parent bind.
        if (item.fenravoType == 5 && !needReview) {
            bindMediaContent();
        }
        authorName.setEnabled(false);
        avatar.setEnabled(false);

        // Own items hide the more and gift buttons. For other authors only moreButton is made
        // visible, so giftButton keeps whatever the parent set.
        if (item.authorId == SocialManager.getInstance().getAccountId()) {
            moreButton.setVisibility(GONE);
            giftButton.setVisibility(GONE);
        } else {
            moreButton.setVisibility(VISIBLE);
        }
        this.editMode = editMode;
        if (showStatus) {
            // The label is created once and added to contentLayout. Later binds reuse it.
            if (statusText == null) {
                statusText = new TextView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                // In a left-to-right layout, the 40 dp end margin keeps the label clear of the
                // delete icon at the right edge, which takes 20 dp plus 8 dp on each side, 36 dp
                // in all.
                params.setMarginEnd(CommonUtils.dpToPx(40.0F));
                params.topMargin = CommonUtils.dpToPx(6.0F);
                statusText.setPadding(CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(2.0F), CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(2.0F));
                statusText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                statusText.setLayoutParams(params);
                statusText.setOnClickListener(view -> showStatusReason());
                contentLayout.addView(statusText);
            } else {
                statusText.setVisibility(VISIBLE);
            }
            // Called only after statusText exists, which bindStatusLabel requires.
            bindStatusLabel();

            if (deleteIcon == null) {
                deleteIcon = new ImageView(getContext());

                // The icon is chosen from the skin only when it is created. A later skin change
                // does not update an existing icon.
                if (SkinManager.getInstance().needChangeSkin()) {
                    deleteIcon.setImageResource(R.drawable.ic_delete_night);
                } else {
                    deleteIcon.setImageResource(R.drawable.ic_delete_day);
                }
                RelativeLayout.LayoutParams deleteIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                deleteIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deleteIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
                deleteIconParam.setMarginEnd(CommonUtils.dpToPx(8.0F));
                deleteIconParam.setMarginStart(CommonUtils.dpToPx(8.0F));
                deleteIconParam.width = CommonUtils.dpToPx(20.0F);
                deleteIconParam.height = CommonUtils.dpToPx(20.0F);
                contentLayout.addView(deleteIcon, deleteIconParam);
            }
            deleteIcon.setVisibility(VISIBLE);
            // The listener is set again on every bind, so the captured position matches the item
            // currently bound.
            deleteIcon.setOnClickListener(view -> new AlertDialog.Builder(getContext())
                    .setMessage(R.string.sure_to_delete).setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (itemListener != null) {
                            // Deletion is reported as onItemClick, and only after OK is pressed.
                            itemListener.onItemClick(position, fenravoItem);
                        }
                    }).setNegativeButton(R.string.cancel, null).show());
        }
        // Follow is hidden on every bind, whatever showStatus is.
        followView.setVisibility(GONE);
    }
}
