/*
 * Sets offsets for each RecyclerView item from a spacing config chosen by the item's view type;
 * types without a config leave outRect untouched. Across the span direction, the spacing is split
 * between neighbouring cells by span index, so every gap equals the configured spacing. Along the
 * scroll direction, each item gets the spacing after it, and outer edges get spacing only when the
 * config asks for edges. Checks of neighbouring positions find the first and last row of a run of
 * the same view type. Grid and staggered grid layout managers supply span data; any other manager
 * is treated as one vertical column.
 */
package in.fenravo.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private SparseArray<SpacingConfig> spacingConfigs;

    public SpacingItemDecoration( SparseArray<SpacingConfig> spacingConfigs) {
        this.spacingConfigs = spacingConfigs;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter.getItemViewType(itemPosition);

        if (spacingConfigs == null) {
            return;
        }

        SpacingConfig config = spacingConfigs.get(viewType); // get config for a view type
        if (config == null) {
            return;
        }

        // whether parent is a grid
        boolean grid = parent.getLayoutManager() instanceof GridLayoutManager;
        // These defaults describe a single vertical column and stay in force when the layout
        // manager is neither grid type.
        int itemSpanIndex = 0, itemSpanSize = 1, itemSpanCount = 1, orientation = OrientationHelper.VERTICAL;

        if (grid) { // by now use grid layout manager

            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view
                    .getLayoutParams();
            itemSpanIndex = layoutParams.getSpanIndex();
            itemSpanSize = layoutParams.getSpanSize();

            GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
            itemSpanCount = layoutManager.getSpanCount();
            orientation = layoutManager.getOrientation();
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager
                    .LayoutParams) view.getLayoutParams();
            itemSpanIndex = layoutParams.getSpanIndex();

            StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager) parent
                    .getLayoutManager());

            itemSpanCount = layoutManager.getSpanCount();
            // A full-span staggered item counts as covering every span.
            itemSpanSize = layoutParams.isFullSpan() ? itemSpanCount : 1;

            orientation = ((StaggeredGridLayoutManager) parent.getLayoutManager())
                    .getOrientation();
        }

        int previousPosition = itemPosition > 0 ? itemPosition - 1 : -1;
        int nextPosition = itemPosition < adapter.getItemCount() - 1 ? itemPosition + 1 : -1;
        // Position just before the start of this item's row, assuming one-span items: with 3
        // spans, position 4 at span index 1 gives 2. Items in the first row get -1.
        int previousRowPosition = itemPosition > itemSpanIndex ? itemPosition - (itemSpanIndex + 1)
                : -1;
        // First position of the next row under the same assumption: with 3 spans and 7 items,
        // position 4 at index 1 gives 6. The value is -1 when that position would reach past the
        // end.
        int nextRowPosition = itemPosition < (adapter.getItemCount() - (itemSpanCount -
                itemSpanIndex)) ? itemPosition + (itemSpanCount - itemSpanIndex) : -1;

        int topEdge = 0, rightEdge = 0, bottomEdge = 0, leftEdge = 0;
        // True when the item opens a run: it is first in the list or sits in the first row, or the
        // item before it or before its row has another view type.
        boolean isFirstViewHolderOfItem =
                itemPosition == 0 || previousPosition == -1 || viewType != adapter
                        .getItemViewType(previousPosition) ||
                        previousRowPosition == -1 || viewType != adapter.getItemViewType
                                (previousRowPosition);
        // Mirror of the check above, looking at the next item and at the first item of the next
        // row.
        boolean isLastViewHolderOfItem =
                itemPosition == adapter.getItemCount() - 1 || nextPosition == -1 || viewType
                        != adapter.getItemViewType(nextPosition) ||
                        nextRowPosition == -1 || viewType != adapter.getItemViewType(
                                nextRowPosition);

        if (orientation == OrientationHelper.VERTICAL) { // vertical or horizontal scroll
            if (config.isIncludeHorizontalEdges()) { // include left and right edges
                // With edges, spacing S over N spans gives cells left/right offsets that keep gaps
                // and outer edges equal. For S=12 and N=3, the cells get 12/4, 8/8 and 4/12, so
                // every gap and both outer edges measure 12.
                leftEdge = (config.getHorizontalSpacing() * (itemSpanCount - itemSpanIndex)) / itemSpanCount;
                rightEdge = (config.getHorizontalSpacing() * ((itemSpanIndex + (itemSpanSize - 1)) + 1)) /
                        itemSpanCount;
            } else {
                // Without edges the outer sides get 0. For S=12 and N=3, the cells get 0/8, 4/4
                // and 8/0, so each inner gap still measures 12.
                leftEdge = (config.getHorizontalSpacing() * itemSpanIndex) / itemSpanCount;
                rightEdge = (config.getHorizontalSpacing() * (itemSpanCount - (itemSpanIndex + itemSpanSize - 1) -
                        1)) / itemSpanCount;
            }

            // Only the bottom carries spacing between rows, so rows sit one spacing apart; the top
            // gets spacing just for the first row of a run when vertical edges are on.
            topEdge = isFirstViewHolderOfItem && config.isIncludeVerticalEdges() ? config.getVerticalSpacing() : 0;
            bottomEdge = isLastViewHolderOfItem ? config.isIncludeVerticalEdges() ? config.getVerticalSpacing() : 0 :
                    config.getVerticalSpacing();
        } else {
            // Same split as the vertical case, applied to the top and bottom of each cell.
            if (config.isIncludeVerticalEdges()) { // include top and bottom edges
                topEdge = (config.getVerticalSpacing() * (itemSpanCount - itemSpanIndex)) / itemSpanCount;
                bottomEdge = (config.getVerticalSpacing() * ((itemSpanIndex + (itemSpanSize - 1)) + 1)) /
                        itemSpanCount;
            } else {
                topEdge = (config.getVerticalSpacing() * itemSpanIndex) / itemSpanCount;
                bottomEdge = (config.getVerticalSpacing() * (itemSpanCount - (itemSpanIndex + itemSpanSize - 1) - 1))
                        / itemSpanCount;
            }

            // Horizontal counterpart: the right side separates columns, and the left side gets
            // spacing only at the start of a run with horizontal edges on.
            leftEdge = isFirstViewHolderOfItem && config.isIncludeHorizontalEdges() ? config.getHorizontalSpacing() : 0;
            rightEdge = isLastViewHolderOfItem ? config.isIncludeHorizontalEdges() ? config.getHorizontalSpacing() : 0 : config.getHorizontalSpacing();
        }

        outRect.set(leftEdge, topEdge, rightEdge, bottomEdge);
    }


    /**
     * Spacing rule for one view type; note that the constructor takes vertical spacing before
     * horizontal.
     */
    public static class SpacingConfig {
        private int horizontalSpacing;
        private int verticalSpacing;
        private boolean includeVerticalEdges, includeHorizontalEdges;

        /** @param verticalSpacing spacing between items in the vertical direction */
        public SpacingConfig(int verticalSpacing, int horizontalSpacing, boolean
                                     includeVerticalEdges, boolean includeHorizontalEdges) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.includeVerticalEdges = includeVerticalEdges;
            this.includeHorizontalEdges = includeHorizontalEdges;
        }

        public boolean isIncludeVerticalEdges() {
            return includeVerticalEdges;
        }

        public boolean isIncludeHorizontalEdges() {
            return includeHorizontalEdges;
        }

        public int getVerticalSpacing() {
            return verticalSpacing;
        }

        public int getHorizontalSpacing() {
            return horizontalSpacing;
        }
    }
}
