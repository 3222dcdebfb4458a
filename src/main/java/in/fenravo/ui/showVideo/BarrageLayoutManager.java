/*
 * Lays out at most visibleCount children in a single vertical stack, each at its own measured size
 * with itemSpacing pixels between them. Each full layout scraps the attached views and re-adds
 * positions from 0 onward. An empty adapter and a pre-layout pass place nothing.
 */
package in.fenravo.ui.showVideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BarrageLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Upper bound on how many adapter positions get laid out; positions past it are never added.
     */
    private final int visibleCount;
    /**
     * Vertical gap in pixels added below each child before the next one starts.
     */
    private final int itemSpacing;

    public BarrageLayoutManager(int visibleCount, int itemSpacing){
        this.visibleCount = visibleCount;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        com.orhanobut.logger.Logger.d("onLayoutChildren:" + getItemCount() + " " + state.getItemCount() + " " + recycler.getScrapList().size());
        if (getItemCount() <= 0){
            return;
        }

        // An empty state count clears every child back to the recycler, so no stale rows stay on
        // screen.
        if (state.getItemCount() == 0){
            removeAndRecycleAllViews(recycler);
            return;
        }

        if (state.isPreLayout()){
            return;
        }

        detachAndScrapAttachedViews(recycler);

        // With visibleCount 5 and 3 items, count is 3; with 12 items it stays 5.
        int count = Math.min(visibleCount, getItemCount());
        int top = 0;
        for (int index = 0; index < count; index++){
            View view = recycler.getViewForPosition(index);
            addView(view);

            measureChild(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            com.orhanobut.logger.Logger.d("onLayoutChildren : index " + index + ",top:" + top + " right:" + width + ",bottom:" + top + height);
            layoutDecorated(view, 0, top, width, top + height);
            // With heights 40 and spacing 10, the tops run 0, 50, 100.
            top += (height + itemSpacing);
        }
    }

}
