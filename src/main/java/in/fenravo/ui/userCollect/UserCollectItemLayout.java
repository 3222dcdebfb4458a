/*
 * Row view for the collection list that adds an edit-mode selection mark to FenravoItemLayout.
 * bind always passes false as the edit flag to the base class and handles edit mode here. The
 * first time a row is shown in edit mode it adds one ImageView to authorLayout, and later binds
 * only show or hide it. While edit mode is on, shouldInterceptClick turns a tap into a selection
 * toggle that updates the item's isSelected and reports it through
 * itemListener.onItemFavoriteChanged.
 */
package in.fenravo.ui.userCollect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.FenravoItemLayout;

public class UserCollectItemLayout extends FenravoItemLayout {

    private ImageView selectView;
    private boolean isEditMode = false;

    public UserCollectItemLayout(Context context) {
        super(context);
    }

    public UserCollectItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCollectItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void bind(int position, FenravoItem item, boolean mute,
                      boolean isEditMode, int emptyType) {
        setFenravoItemLocation(3);
        // Passing false keeps edit handling out of the base class; the real flag is stored in
        // isEditMode below.
        super.bind(position, item, mute, false, emptyType);
        if (item.authorId == SocialManager.getInstance().getCachedUserInfo().getAccountId()) {
            authorName.setEnabled(false);
            avatar.setEnabled(false);
        }

        // Media content for fenravoType 5 is bound here only when needReview is false.
        if (item.fenravoType == 5 && !needReview) {
            bindMediaContent();
        }

        Logger.d("bindFenravoItem isEdit:" + isEditMode + " isSelected:" + fenravoItem.isSelected);
        this.isEditMode = isEditMode;

        //如果是编辑模式，就显示选择框
        if (isEditMode) {
            // The mark is made once per view and reused on rebinding, so authorLayout never gets a
            // second one.
            if (selectView == null) {
                selectView = new ImageView(getContext());
                selectView.setImageResource(R.drawable.dn);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMarginEnd(CommonUtils.dpToPx(16));
                authorLayout.addView(selectView, params);
            }
            // The state comes from the item, so a recycled view shows the new item's selection.
            selectView.setSelected(item.isSelected);
            selectView.setVisibility(View.VISIBLE);
        } else {
            //如果退出编辑模式，就将选中状态去除
            if (selectView != null) {
                // Only the view is reset here; the items' isSelected flags are cleared by
                // UserCollectAdapter.setEditMode.
                if (selectView.isSelected()) {
                    selectView.setSelected(false);
                }
                selectView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean shouldInterceptClick() {
        Logger.d("clickFenravoItemView isEditMode:" + isEditMode);
        // In edit mode the tap only toggles selection and true is returned; otherwise false is
        // returned and nothing else happens here.
        if (isEditMode) {
            toggleSelection();
            return true;
        }
        return false;
    }

    private void toggleSelection() {
        // The new state inverts the mark, not the item flag. selectView exists here because
        // isEditMode only becomes true in a bind that creates it.
        fenravoItem.isSelected = !selectView.isSelected();
        Logger.d("onRadioSelectClick isSelected:" + fenravoItem.isSelected);
        selectView.setSelected(fenravoItem.isSelected);
        if (itemListener != null) {
            itemListener.onItemFavoriteChanged(fenravoItem, fenravoItem.isSelected);
        }
    }
}
