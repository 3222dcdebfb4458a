/*
 * Text view that draws its content rotated by a set angle in degrees around its measured center.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;

/**
 * 旋转的文本
 */
public class RotatableTextView  extends AppCompatTextView {
	private float angle = 0;
	
	public RotatableTextView(Context context) {
		super(context);
	}

	protected void onDraw (Canvas canvas) {
		canvas.rotate(angle, getMeasuredWidth()/2, getMeasuredHeight()/2);
		super.onDraw(canvas);
	}

	/**
	 * Does not call invalidate, so the new angle appears only when the view is next drawn.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}
}
