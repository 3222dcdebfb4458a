/*
 * Shows a frame-animation drawable and keeps it running only while the view is attached and
 * visible. The animation starts on attach, on the first layout pass and whenever visibility turns
 * back to VISIBLE. It stops on detach or when the view is hidden. The drawable set in the
 * constructor is cast to AnimationDrawable each time, so it must be one. Measuring asks for a 56dp
 * square and lets the parent's spec shrink or override it.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import in.fenravo.gp.R;

public class LoadingIndicatorView extends AppCompatImageView
{
	public LoadingIndicatorView(Context context) {
		this(context, null);
	}

	public LoadingIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingIndicatorView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setImageResource(R.drawable.a9);
	}

	/**
	 * Truncates toward zero: at density 2.75, 56dp gives 154px.
	 */
	private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (density * dp);
	}

	/**
	 * EXACTLY takes the parent's size, AT_MOST caps the wanted size, and UNSPECIFIED keeps it;
	 * e.g. wanted 154 with AT_MOST 100 gives 100.
	 */
	private int resolveMeasureSize(int size, int measureSpec) {
		int result = size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(size, specSize);
		}
		return result;
	}

	private void stopAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
		animationDrawable.stop();
	}

	public void startAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
		animationDrawable.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

	/**
	 * Makes onLayout start the animation only on the first layout, not on every pass.
	 */
	private boolean started = false;

	public void noOp() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!started) {
			started = true;
			startAnimation();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 56dp on each side.
		int width = resolveMeasureSize(dpToPx(56), widthMeasureSpec);
		int height = resolveMeasureSize(dpToPx(56), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setVisibility(int visibility) {
		// Acts only on a real change, so setting the current visibility again neither restarts nor
		// stops the animation.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (visibility == GONE || visibility == INVISIBLE) {
				stopAnimation();
			} else {
				startAnimation();
			}
		}
	}
}
