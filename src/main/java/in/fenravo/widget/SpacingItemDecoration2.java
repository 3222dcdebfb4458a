/*
 * Applies the same left, top, right and bottom offsets to every item, with two exceptions. The
 * first data item can take a different left offset, and items at each multiple of spanCount take
 * edgeLeft as their left offset. Items with no data position get no offset at all.
 */
package in.fenravo.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.utils.XRecyclerViewUtils;

public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;

    /**
     * firstLeft, spanCount and edgeLeft start at 0 and are package-visible. At 0, the first-item
     * case and the row-start case are both off.
     */
    int firstLeft = 0;
    int spanCount = 0;
    int edgeLeft = 0;

    public SpacingItemDecoration2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = 0;
        // For an XRecyclerView the position comes from XRecyclerViewUtils.getDataPosition instead
        // of the adapter position.
        if (parent instanceof XRecyclerView) {
            childAdapterPosition = XRecyclerViewUtils.getDataPosition((XRecyclerView) parent, view);
        } else {
            childAdapterPosition = parent.getChildAdapterPosition(view);
        }
        // A negative position means the view has no data position, so it gets no space.
        if (childAdapterPosition < 0) {
            outRect.set(0, 0, 0, 0);
        } else if (childAdapterPosition == 0) {
            if (firstLeft > 0) {
                outRect.set(firstLeft, top, right, bottom);
            } else {
                outRect.set(left, top, right, bottom);
            }
        } else {
            outRect.set(left, top, right, bottom);
        }

        // Runs after the cases above, so it overrides them. With spanCount 2, positions 0, 2 and 4
        // take edgeLeft, which also replaces firstLeft for position 0.
        if (spanCount > 0 && childAdapterPosition % spanCount == 0) {
            outRect.left = edgeLeft;
        }
    }
}
