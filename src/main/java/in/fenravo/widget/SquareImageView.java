/*
 * An image view that makes itself square when only its width is fixed. The measured height copies
 * the exact width, shrunk to the cap if the height is bounded. Every other pair of specs falls
 * back to the normal image view measurement.
 */
package in.fenravo.widget;

import android.content.Context;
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
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int height = widthSize;

      // Example: width EXACTLY 300 with height AT_MOST 200 measures 300 by 200, and with height
      // UNSPECIFIED it measures 300 by 300.
      if (heightMode == MeasureSpec.AT_MOST) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        height = Math.min(widthSize, heightSize);
      }

      setMeasuredDimension(widthSize, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
