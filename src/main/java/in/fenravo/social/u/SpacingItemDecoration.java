/*
 * Gives every RecyclerView item the same fixed margins, set once in the constructor.
 */
package in.fenravo.social.u;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int top;
    int bottom;
    int left;
    int right;

    /**
     * Arguments come in left, top, right, bottom order, not the field order.
     */
    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // These overwrite the zero offsets the base call set.
        outRect.top = top;
        outRect.bottom = bottom;
        outRect.left = left;
        outRect.right = right;
    }
}
