/*
 * Draws dividers on top of a RecyclerView's visible children. The default vertical orientation
 * draws a horizontal bar under each child across the padded width. Any other orientation draws a
 * vertical bar to the right of each child across the padded height. setColor and setDividerSize
 * adjust the shared Paint and the bar thickness, which starts at 1 px.
 */
package in.fenravo.ui.setting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Until setColor runs, the Paint uses its default color, black.
     */
    private Paint paint;
    private int dividerSize = 1;
    private int orientation;
    private int offset = 0;

    public ListDividerDecoration() {
        this(RecyclerView.VERTICAL);
    }

    public ListDividerDecoration(int orientation) {

        this.orientation = orientation;
        paint = new Paint();
    }

    public void setColor(int color) {

        paint.setColor(color);
    }

    public void setDividerSize(int size) {

        this.dividerSize = size;
    }

    protected void drawHorizontal(Canvas c, RecyclerView parent) {

        // Example: a child with bottom 200, bottomMargin 8 and divider size 1 gets a bar from 208
        // to 209, inset on the left by padding plus offset.
        int left = parent.getPaddingLeft() + offset;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    protected void drawVertical(Canvas c, RecyclerView parent) {

        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Drawing in onDrawOver places the bars above the item views.
        super.onDrawOver(c, parent, state);

        if (orientation == RecyclerView.VERTICAL) {

            drawHorizontal(c, parent);
        } else {

            drawVertical(c, parent);
        }
    }
}
