/*
 * Adds divider strips to a grid-style RecyclerView, using the theme's listDivider drawable.
 * getItemOffsets reserves space to the right of and below each item. It uses the span count and
 * the adapter's total item count to leave out the bottom space in the last row and the right space
 * in the last column. onDraw draws a horizontal strip under and a vertical strip beside every
 * attached child, whatever offsets were reserved.
 */
package in.fenravo.ui.mediapicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * The divider's intrinsic height sets the thickness of horizontal strips, and its intrinsic
     * width sets the thickness of vertical strips.
     */
    private Drawable divider;

    public ListDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Returns -1 for layout managers that are neither GridLayoutManager nor
     * StaggeredGridLayoutManager.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * In a vertical grid the last row starts at childCount minus childCount % spanCount. With 10
     * items and 3 spans the threshold is 9, so only position 9 counts. A horizontal staggered grid
     * instead marks every position whose pos+1 is a multiple of spanCount.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (pos >= childCount - childCount % spanCount) return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            } else {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In vertical grids the last column is every position whose pos+1 is a multiple of spanCount.
     * With 4 spans that is positions 3, 7 and 11. Horizontal staggered grids use the row threshold
     * instead.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws a strip under each child that runs from its left margin edge to past its right margin
     * by the divider width, so it also covers the corner where it meets the vertical strip.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            //当前childView的位置信息
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //左边界
            int left = child.getLeft() - params.leftMargin;
            //右边界
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            //上边界
            int top = child.getBottom() + params.bottomMargin;
            //下边界
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 绘制纵向长条纹理
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Draws a strip just right of each child's right margin, spanning the child's height
        // including its top and bottom margins.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            //当前childView的位置信息
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //上边界
            int top = child.getTop() - params.topMargin;
            //下边界
            int bottom = child.getBottom() + params.bottomMargin;
            //左边界
            int left = child.getRight() + params.rightMargin;
            //右边界
            int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // childCount is the adapter's total item count, not the number of attached views, because
        // the row and column checks work on adapter positions.
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        // The last-row check runs first, so an item in both the last row and the last column still
        // gets right space. With 3 spans and 10 items, position 9 gets (0, 0, width, 0).
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {//如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            //如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            // Every other item gets space on both the right and the bottom.
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }

    }

    /**
     * Strips are drawn in onDraw, which runs before the item views are drawn, so strips lie
     * underneath the children.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * The theme attribute read in the constructor; index 0 of the TypedArray is listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
}
