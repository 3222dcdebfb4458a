/*
 * Draws a round check box whose look is blended by one value, progress, from 0 (grey ring) to 1
 * (filled circle with tick). setChecked stores the state, moves progress toward the matching end
 * through animateTo, then tells the listener; taps reach setChecked through toggle. The fade only
 * runs while the view is attached, and detaching cancels it and snaps progress to the stored
 * state. onDraw reads progress on each frame to set the alpha of the ring, fill and tick.
 */
package in.fenravo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round check box. Checked, it is a filled circle with a white tick; unchecked, an empty grey
 * ring. A change of state fades between the two. A tap toggles it. The listener hears every
 * change of state, whether it came from a tap or from setChecked, and nothing when setChecked
 * repeats the present state.
 */
public class SmoothCheckBox extends View implements Checkable {

    private static final int CHECKED_COLOR = 0xFF4CAF50;
    private static final int UNCHECKED_STROKE_COLOR = 0xFFDFDFDF;
    private static final long ANIM_DURATION = 200;
    private static final float DEFAULT_SIZE_DP = 20f;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    /**
     * Screen density factor, used to turn the dp sizes below into pixels.
     */
    private final float density;

    private boolean checked;
    /** 0 shows the unchecked look, 1 the checked look. */
    private float progress;
    /**
     * The running fade, kept so that a new change or a detach can cancel it first.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(CHECKED_COLOR);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.5f * density);
        ringPaint.setColor(UNCHECKED_STROKE_COLOR);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(Color.WHITE);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Repeating the present state neither restarts a fade nor calls the listener.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // The field is already set, so a listener that calls isChecked sees the new state.
        animateTo(checked ? 1f : 0f);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (!isAttachedToWindow()) {
            // Nothing to show yet: the new look applies at once.
            progress = target;
            invalidate();
            return;
        }
        // Starting from the current progress lets a reversed change continue mid-fade. For
        // example, unchecking at 0.6 fades from 0.6 to 0 over the full 200 ms.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Without this, a fade cancelled halfway would leave progress frozen at a mid value for
        // the next draw.
        progress = checked ? 1f : 0f;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 this is 40 px. resolveSize lets an exact spec replace it and an at-most
        // spec cap it.
        int size = (int) (DEFAULT_SIZE_DP * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The smaller side sets the radius so the circle fits the padded box. For example, 40×30
        // content gives a radius of 15.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        // The ring fades out as the fill fades in. At progress 0.5 both have alpha 127.
        ringPaint.setAlpha((int) (255 * (1f - progress)));
        // The stroke is centred on the path, so insetting by half its width keeps the ring's outer
        // edge within the radius.
        canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2f, ringPaint);
        if (progress > 0f) {
            fillPaint.setAlpha((int) (255 * progress));
            canvas.drawCircle(cx, cy, radius, fillPaint);
            tickPaint.setAlpha((int) (255 * progress));
            // The tick width scales with the view, a fifth of the radius.
            tickPaint.setStrokeWidth(radius / 5f);
            tickPath.reset();
            // Tick points are fractions of the radius around the centre, with y growing downward.
            // For radius 10 at centre (20,20) the tick runs (15.5,20), (19,23.5), (24.5,17).
            tickPath.moveTo(cx - radius * 0.45f, cy);
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            canvas.drawPath(tickPath, tickPaint);
        }
    }
}
