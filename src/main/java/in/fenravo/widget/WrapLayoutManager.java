package in.fenravo.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out like words in a paragraph: left to right, and an item that no longer fits in the
 * row's width starts the next row. A row is as high as its highest item. Every item is laid out
 * (the tag lists it serves are short), and the rows scroll vertically when they are higher than
 * the list.
 */
public class WrapLayoutManager extends RecyclerView.LayoutManager {

    /** Height of all rows together, set by the last layout pass. */
    private int contentHeight;
    /** How far the rows are scrolled up, from 0 to contentHeight minus the visible height. */
    private int scrollOffset;

    public WrapLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            contentHeight = 0;
            scrollOffset = 0;
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int position = 0; position < getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int itemWidth = width + params.leftMargin + params.rightMargin;
            int itemHeight = height + params.topMargin + params.bottomMargin;
            // The first item of a row always stays in it, even when it is wider than the row.
            if (x > left && x + itemWidth > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecorated(view, x + params.leftMargin, y + params.topMargin,
                    x + params.leftMargin + width, y + params.topMargin + height);
            x += itemWidth;
            rowHeight = Math.max(rowHeight, itemHeight);
        }
        contentHeight = y + rowHeight + getPaddingBottom();

        // Keeps the scroll position inside the new content, e.g. after items were removed.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(scrollOffset + dy, maxOffset));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
