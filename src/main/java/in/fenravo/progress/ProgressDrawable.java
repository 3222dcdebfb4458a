/*
 * Drawable overlay that shows load progress on an ImageView. The drawable level carries the
 * progress, measured against maxProgress, which defaults to 10000 to match the Drawable level
 * range. onLevelChange stores the level. When an ImageView is attached, it also wraps the view's
 * image and this overlay in a LayerDrawable. draw paints only while progress is non-zero and the
 * truncated percentage is not 100. It calls the subclass's drawProgress and then drawText.
 */
package in.fenravo.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class ProgressDrawable extends Drawable {

    private Paint paint;
    private ImageView imageView;
    private boolean showText;
    private String customText;
    private int textColor;
    private int textSize;
    private int textOffsetX;
    private int textOffsetY;
    protected long progress;
    protected long maxProgress = 10000;

    /**
     * initPaint can be overridden and runs before a subclass's field initialisers.
     * BarProgressDrawable's barPaint keeps its value only because that field has no initialiser.
     */
    public ProgressDrawable() {
        initPaint();
    }

    /**
     * The view may show a two-layer LayerDrawable whose top layer is a different ProgressDrawable.
     * In that case the old overlay is reset and unhooked, and the view goes back to the bottom
     * layer, so a new overlay does not stack on an old one.
     */
    private void detachFromImageView() {
        if(this.imageView != null) {
            if(this.imageView.getDrawable() != null && this.imageView.getDrawable().getClass().equals(LayerDrawable.class)) {
                LayerDrawable ld = (LayerDrawable) this.imageView.getDrawable();
                if(ld.getNumberOfLayers() == 2 && ProgressDrawable.class.isAssignableFrom(ld.getDrawable(1).getClass()) && !ld.getDrawable(1).equals(this)) {
                    ((ProgressDrawable)ld.getDrawable(1)).setLevel(0);
                    ((ProgressDrawable)ld.getDrawable(1)).setImageView(null);
                    this.imageView.setImageDrawable(ld.getDrawable(0));
                }
            }
        }
    }

    /**
     * Requires imageView to be set. With keep, the view's current drawable stays under this
     * overlay; without it, the overlay is the only layer.
     */
    public void wrapImageDrawable(boolean keep) {
        List<Drawable> list = new ArrayList<>();
        if(keep) {
            list.add(imageView.getDrawable());
        }
        list.add(this);
        LayerDrawable ld = new LayerDrawable(list.toArray(new Drawable[list.size()]));
        imageView.setImageDrawable(ld);
    }


    /**
     * 初始化画笔
     */
    public void initPaint() {
        paint = new Paint();

        textSize = 10;// 文字大小
        textColor = Color.WHITE;// 文字颜色
        showText = true;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        if (progress != 0) {
            // Truncated to a whole percentage: 9999 of 10000 gives 99 and still draws, while 10000
            // gives 100 and draws nothing.
            int p = (int) (progress / (double) maxProgress * 100);
            if (p != 100) {
                drawProgress(canvas);
                if (showText) {
                    drawText(canvas);
                }
            }
        }
    }

    public abstract void drawProgress(Canvas canvas);

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    protected boolean onLevelChange(int level) {
        // Wrapping happens on a level change while a view is attached. An empty view gets the
        // overlay alone. A view whose drawable is not exactly a LayerDrawable keeps its image
        // underneath, as long as progress is below the maximum.
        if(imageView != null) {
            if (imageView.getDrawable() == null) {
                wrapImageDrawable(false);
            } else if (progress < maxProgress && !imageView.getDrawable().getClass().equals(LayerDrawable.class)) {
                wrapImageDrawable(true);
            }
        }
        long old = this.progress;
        this.progress = level;
        // 仅在进度增加时重绘
        if(this.progress != 0 && old < progress) {
            invalidateSelf();
            // Returning true tells Drawable the appearance changed. A drop in level, such as a
            // reset to 0, is stored but not redrawn.
            return true;
        }
        return false;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        // Attaching also clears any other ProgressDrawable left on the view; passing null only
        // forgets the view.
        detachFromImageView();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * 绘制文字
     *
     * @param canvas 画布
     */
    public void drawText(Canvas canvas) {
        Rect bounds = getBounds();

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text vertically. With bounds 0..100, top -10 and bottom 3, the baseline is
        // (100 - 3 - 10) / 2 + 10 = 53.
        int baseline = bounds.top + (bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        String text = this.customText;
        // A non-null customText replaces the percentage label.
        if (text == null) {
            text = (int) ((progress / (double) maxProgress) * 100) + "%";
        }
        canvas.drawText(text, bounds.centerX() + textOffsetX, baseline + textOffsetY, paint);
    }

    public Paint getPaint() {
        return paint;
    }

}
