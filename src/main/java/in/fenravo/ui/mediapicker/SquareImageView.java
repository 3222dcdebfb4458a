/*
 * Image view that measures itself square when only its width is fixed, and swallows exceptions
 * thrown while it draws.
 */
package in.fenravo.ui.mediapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An exception thrown while drawing is printed and skipped, so this view's content is left
        // out of that frame instead of crashing.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only an exact width with a non-exact height gets squared. For example, an exact width of
        // 300 with a height of AT_MOST 250 gives 300 by 250, and with an UNSPECIFIED height gives
        // 300 by 300. Any other pair of specs uses the default measure.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            int height;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
            } else {
                height = width;
            }

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
