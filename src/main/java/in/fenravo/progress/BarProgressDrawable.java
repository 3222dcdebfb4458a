/*
 * Draws a horizontal progress bar along the top of its bounds, plus either a percentage label or a
 * small bitmap that moves with the progress. ProgressDrawable.draw decides when to paint and then
 * calls drawProgress and drawText. This class paints the track first and the filled part second;
 * both are 2 × barHeight pixels tall and start at y = 0. The nested Builder writes colours, bar
 * height and icon position straight into the drawable it returns.
 */
package in.fenravo.progress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BarProgressDrawable extends ProgressDrawable {

    /**
     * 进度条高度
     */
    private int barHeight = 3;
    /**
     * 进度条背景色
     */
    private int trackColor = 0xAA59C8CC;
    /**
     * 进度条已完成颜色
     */
    private int progressColor = 0xFF59C8CC;

    /**
     * 进度条上小图标
     */
    private Bitmap bitmap;

    /**
     * 进度条上小图标位置 0是居中 1是中线上方 其他是中线向下偏移10像素
     */
    private int bitmapPosition;
    /**
     * 绘制进度条的画笔
     */
    private Paint barPaint;

    @Override
    public void drawProgress(Canvas canvas) {
        Rect bounds = getBounds();
        drawTrack(canvas, bounds);
        drawProgressBar(canvas, bounds);
    }

    @Override
    public void initPaint() {
        super.initPaint();
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
    }

    /**
     * 绘制背景
     */
    private void drawTrack(Canvas canvas, Rect bounds) {
        barPaint.setColor(trackColor);
        canvas.drawRect(bounds.left, 0, bounds.right, barHeight * 2, barPaint);
    }

    /**
     * 绘制进度
     */
    private void drawProgressBar(Canvas canvas, Rect bounds) {
        barPaint.setColor(progressColor);
        // The right edge is the completed share of the width, measured from 0 rather than from
        // bounds.left. For example, width 400 at progress 2500 of 10000 ends at x = 100.
        RectF rect = new RectF(bounds.left, 0, (float) (bounds.width() * (progress / (double) maxProgress)), barHeight * 2);
        canvas.drawRoundRect(rect, 10, 10, barPaint);// 设置矩形圆角角度
    }

    /**
     * 绘制进度文字或小图标
     */
    @Override
    public void drawText(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap == null) {
            Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
            int baseline = bounds.top + (fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            String text = (int) ((progress / (double) maxProgress) * 100) + "%";
            // With no icon the label sits near the right end. With integer division, a width of
            // 600 gives 600 - 100 + 60 + 15 = 575.
            float startX = bounds.width() - bounds.width() / 6 + (bounds.width() / 10) + 15;
            // fontMetrics.top is negative. Position 2 therefore moves the baseline down by the
            // ascent, and any other non-zero value moves it up by the same amount.
            if (bitmapPosition != 0) {
                if (bitmapPosition == 2) {
                    baseline -= fontMetrics.top;
                } else {
                    baseline += fontMetrics.top;
                }
            }
            canvas.drawText(text, startX, baseline, getPaint());
        } else {
            double x = bounds.width() - bounds.width() / 5;
            // The icon travels across four fifths of the width, offset by one tenth. Width 500 at
            // half progress gives 400 × 0.5 + 50 = 250.
            float startX = (float) (x * (progress / (double) maxProgress)) + (bounds.width() / 10);
            float startY;
            if (bitmapPosition == 0) {
                startY = bounds.centerY() - bitmap.getHeight() / 2;
            } else if (bitmapPosition == 1) {
                startY = bounds.centerY() - bitmap.getHeight();
            } else {
                startY = bounds.centerY() + 10;
            }
            canvas.drawBitmap(bitmap, startX, startY, barPaint);
        }
    }

    /**
     * The constructor creates the drawable, and each setter changes it in place, so build returns
     * that same instance.
     */
    public static class Builder extends ProgressBuilder<BarProgressDrawable, Builder> {

        public Builder() {
            drawable = new BarProgressDrawable();
        }

        public Builder setBitmapPosition(int bitmapPosition) {
            drawable.bitmapPosition = bitmapPosition;
            return this;
        }

        public Builder setTrackColor(int trackColor) {
            drawable.trackColor = trackColor;
            return this;
        }

        public Builder setBarHeight(int barHeight) {
            drawable.barHeight = barHeight;
            return this;
        }

        public Builder setProgressColor(int progressColor) {
            drawable.progressColor = progressColor;
            return this;
        }
    }
}
