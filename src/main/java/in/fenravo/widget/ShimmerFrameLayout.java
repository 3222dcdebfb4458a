package in.fenravo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose children shine while content loads: between startShimmerAnimation and
 * stopShimmerAnimation a light band sweeps across them from left to right, once per second. The
 * band lights only the children's own pixels, not the empty space around them. setRepeatCount
 * says how often the sweep repeats after the first one (ValueAnimator.INFINITE, the default,
 * repeats it until stopped).
 */
public class ShimmerFrameLayout extends FrameLayout {

    private static final long SWEEP_DURATION = 1000;

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int repeatCount = ValueAnimator.INFINITE;
    private ValueAnimator animator;
    /** Where the band is: 0 just left of the view, 1 just right of it. */
    private float sweep = -1f;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        bandPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void startShimmerAnimation() {
        stopShimmerAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(animation -> {
            sweep = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the last sweep the children draw plainly again.
                sweep = -1f;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        sweep = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (sweep < 0f || width <= 0 || height <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // The band is half as wide as the view and travels from fully left to fully right of it.
        float bandWidth = width / 2f;
        float left = -bandWidth + sweep * (width + bandWidth);
        bandPaint.setShader(new LinearGradient(left, 0, left + bandWidth, 0,
                new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + bandWidth, height, bandPaint);
        canvas.restoreToCount(saveCount);
    }
}
