/*
 * A center-cropped image view that measures with the width spec on both axes and can paint an
 * extra drawable over its image. setGif stores the flag and posts a redraw, and onDraw adds the
 * overlay only while the flag is set.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;

import in.fenravo.gp.R;

public class SqureImageView extends AppCompatImageView {

  public SqureImageView(Context context) {
    super(context);
    init();
  }

  private void init() {
    setScaleType(ScaleType.CENTER_CROP);
  }

  private boolean gif = false;
  private Drawable overlayDrawable;

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (gif) {
      // The overlay is a third of the width and is shifted a third in on each axis. A 300 px wide
      // view gets a 100 by 100 overlay at 100,100, which is the center cell.
      int overlaySize = getWidth() / 3;
      if (overlayDrawable == null) {
        overlayDrawable = getResources().getDrawable(R.drawable.ow);
        overlayDrawable.setBounds(0, 0, overlaySize, overlaySize);
      }
      // Restoring to the saved count undoes the translate for anything drawn on this canvas
      // afterwards.
      int saveCount = canvas.save();
      canvas.translate(overlaySize, overlaySize);
      overlayDrawable.draw(canvas);
      canvas.restoreToCount(saveCount);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // height follows the width spec so the view stays square
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
        MeasureSpec.makeMeasureSpec(widthSize, widthMode));
  }

  public void setGif(boolean gif) {
    this.gif = gif;
    postInvalidate();
  }
}
