package in.fenravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that shows its picture inside a circle (type 0, the default, e.g. for avatars) or
 * inside a rectangle with rounded corners (type 1, corner radius set by setBorderRadius). Whatever
 * lies outside that shape is left transparent. A ring of borderColor is drawn along the edge; it
 * is transparent until a colour is set.
 */
public class CircleImageView extends AppCompatImageView {

    private static final int TYPE_CIRCLE = 0;
    private static final int TYPE_ROUND = 1;

    private static final float DEFAULT_BORDER_WIDTH_DP = 2f;

    private int type = TYPE_CIRCLE;
    private int borderRadius;
    private int borderColor = Color.TRANSPARENT;
    private final float borderWidth;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF shapeRect = new RectF();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderWidth = DEFAULT_BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    /** TYPE_CIRCLE (0) or TYPE_ROUND (1); other values draw a circle. */
    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    /** Corner radius in pixels, used by TYPE_ROUND. */
    public void setBorderRadius(int borderRadius) {
        if (this.borderRadius != borderRadius) {
            this.borderRadius = borderRadius;
            invalidate();
        }
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            borderPaint.setColor(borderColor);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The picture is drawn into its own layer, then everything outside the shape is cut away.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        buildShape(width, height, 0f);
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(saveCount);

        if (Color.alpha(borderColor) != 0) {
            // The ring lies inside the shape, so it is not cut by the view's bounds.
            buildShape(width, height, borderWidth / 2f);
            maskPath.setFillType(Path.FillType.WINDING);
            canvas.drawPath(maskPath, borderPaint);
        }
    }

    private void buildShape(int width, int height, float inset) {
        maskPath.reset();
        if (type == TYPE_ROUND) {
            shapeRect.set(inset, inset, width - inset, height - inset);
            maskPath.addRoundRect(shapeRect, borderRadius, borderRadius, Path.Direction.CW);
        } else {
            float radius = Math.min(width, height) / 2f - inset;
            maskPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
        }
    }
}
