/*
 * Draws a thin line under each visible RecyclerView item, inset 8dp on both sides of the parent's
 * padded width, in a night or day colour chosen by the skin state. getItemOffsets reserves one
 * pixel below every item, and onDrawOver paints each line at that item's bottom edge, so the
 * reserved gap and the line position must stay in step.
 */
package in.fenravo.ui.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zhy.changeskin.SkinManager;

import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

public class MessageDividerDecoration extends RecyclerView.ItemDecoration {

    Paint paint = new Paint();

    public MessageDividerDecoration(Context context) {
        // The colour is chosen once, when the decoration is built. A later change of SkinManager.getInstance().needChangeSkin()
        // needs a new instance.
        if (SkinManager.getInstance().needChangeSkin()) {
            paint.setColor(ContextCompat.getColor(context, R.color.base_page_bg_night));
        } else {
            paint.setColor(ContextCompat.getColor(context, R.color.base_page_bg_day));
        }

        paint.setStrokeWidth(1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves one pixel under each item, matching the stroke width set in the constructor.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding translationY keeps the line with its item while the item is animated, and
            // bottomMargin places it past the item's margin.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawLine(left + CommonUtils.dpToPx(8.0F), top, right - CommonUtils.dpToPx(8.0F), top, paint);
        }
    }
}
