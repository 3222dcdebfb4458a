/*
 * Splits a fixed gap among the columns of a GridLayoutManager so that each cell gets the same
 * total horizontal inset, and adds the gap below every cell. In right-to-left layouts the left and
 * right insets are swapped.
 */
package in.fenravo.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Assumes a GridLayoutManager whose items each span one column; otherwise the column
        // computed from position % spanCount is wrong.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();

        //获取view在adapter 中的位置，而非当前屏幕最上方item的索引
        int itemPosition = parent.getChildAdapterPosition(view);
        //计算所在的位置(0开始)
        int column = itemPosition % spanCount;

        // With spacing 30 and 3 columns in left-to-right order, columns 0, 1 and 2 get left/right
        // insets of 0/20, 10/10 and 20/0. Every cell loses 20 in total, so all columns stay the
        // same width.
        if (view.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            //计算左偏移
            outRect.left = spacing - (column + 1) * spacing / spanCount;
            //计算右偏移
            outRect.right = column * spacing / spanCount;
        } else {
            //计算左偏移
            outRect.left = column * spacing / spanCount;
            //计算右偏移
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        outRect.bottom = spacing;
    }
}
