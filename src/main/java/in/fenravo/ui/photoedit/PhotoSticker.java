/*
 * Keeps a private ARGB copy of an image with a centre position, scale, rotation and flips, and
 * draws it centred on that position. The corner getters place the four corners by rotating
 * halfDiagonal around the centre, using diagonalAngle plus the current rotation;
 * recalculateGeometry refreshes those two values after construction, translate and setScale.
 * containsPoint and isNearHandle hit-test against those corners, and drawControls draws the delete
 * and rotate icons on two of them.
 */
package in.fenravo.ui.photoedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PhotoSticker {

    protected Bitmap bitmap;

    /**
     * The position is the sticker's centre; getCenter and getPosition return this same object, so
     * changes through translate are visible to holders of it.
     */
    protected Point position = new Point();
    protected float rotation;
    protected float scale = 1.0f;
    protected boolean flippedHorizontally;
    protected boolean flippedVertically;
    protected boolean locked;
    protected boolean visible;
    /**
     * Shared by draw and drawControls; the bitmap constructor sets it to white, anti-aliased,
     * width 2.
     */
    Paint paint = new Paint();
    private Canvas bitmapCanvas = null;
    private float halfDiagonal;
    private float diagonalAngle;
    protected Bitmap rotateIcon;
    protected Bitmap deleteIcon;

    public PhotoSticker() {
    }

    /**
     * The point is ignored; this only recomputes corner geometry. Only the bitmap constructor
     * does so too; after the others, until this, translate or setScale runs, halfDiagonal is 0
     * and every corner sits on the center.
     */
    public void onPositionChanged(Point position) {
        recalculateGeometry();
    }

    public void setScale(float scale) {
        // Rejects any scale that would make either scaled side under 25 pixels, e.g. a
        // 100-pixel-wide bitmap at 0.2 gives 20 and the old scale stays.
        if (getBitmapWidth() * scale >= 25 && getBitmapHeight() * scale >= 25) {
            this.scale = scale;
            recalculateGeometry();
        }
    }

    protected PointF getTopLeftCorner() {
        // Corners are found at the centre plus halfDiagonal along rotation plus the given angle;
        // the four angles are diagonalAngle mirrored and turned by 180 degrees.
        return cornerAt(-diagonalAngle + 180);
    }

    protected PointF getBottomRightCorner() {
        return cornerAt(diagonalAngle - 180);
    }

    protected PointF getBottomLeftCorner() {
        return cornerAt(diagonalAngle);
    }

    protected PointF getTopRightCorner() {
        return cornerAt(-diagonalAngle);
    }

    public Point getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public int getBitmapWidth() {
        if (bitmap != null) {
            return bitmap.getWidth();
        }
        return 0;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    // Half of the scaled bitmap's diagonal and its angle, used to locate the corners.
    protected void recalculateGeometry() {
        // For a 200x100 bitmap at scale 1, w is 100 and h is 50, so halfDiagonal is about 111.8
        // and diagonalAngle about 26.57 degrees; with rotation 0, getBottomLeftCorner then lands
        // at centre plus (100, 50).
        double w = getBitmapWidth() * scale / 2;
        double h = getBitmapHeight() * scale / 2;
        halfDiagonal = (float) Math.sqrt(w * w + h * h);
        diagonalAngle = (float) Math.toDegrees(Math.atan(h / w));
    }

    private PointF cornerAt(float angle) {
        PointF result = new PointF();
        // rotation is in degrees, the same unit canvas.rotate uses in draw, and setRotation needs
        // no geometry refresh because rotation is read here on every call.
        double theta = ((double) (rotation + angle)) * Math.PI / 180.0;

        result.x = getCenter().x + (float) ((double) halfDiagonal * Math.cos(theta));
        result.y = getCenter().y + (float) ((double) halfDiagonal * Math.sin(theta));
        return result;
    }

    public int getBitmapHeight() {
        if (bitmap != null) {
            return bitmap.getHeight();
        }
        return 0;
    }

    public void translate(int dx, int dy) {
        position.x += dx;
        position.y += dy;

        recalculateGeometry();
    }

    public void drawControls(Canvas canvas) {
        PointF deletePos = getBottomRightCorner();
        canvas.drawBitmap(deleteIcon, deletePos.x - deleteIcon.getWidth() / 2, deletePos.y - deleteIcon.getHeight() / 2, paint);

        PointF rotatePos = getBottomLeftCorner();
        canvas.drawBitmap(rotateIcon, rotatePos.x - rotateIcon.getWidth() / 2, rotatePos.y - rotateIcon.getHeight() / 2, paint);
    }

    public PhotoSticker(String word) {
    }

    public void draw(Canvas canvas) {
        if (bitmap != null) {
            int saveCount = canvas.save();
            try {
                // Translating to the centre and drawing at minus half the width and height centres
                // the bitmap on position; rotation and the flips run inside a nested save so they
                // are undone before the outer restore.
                canvas.translate(position.x, position.y);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
                canvas.scale(scale, scale);
                int subSaveCount = canvas.save();
                canvas.rotate(rotation);
                canvas.scale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1);
                canvas.drawBitmap(bitmap, -getBitmapWidth() / 2, -getBitmapHeight() / 2, paint);
                canvas.restoreToCount(subSaveCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.restoreToCount(saveCount);
        }
    }

    public PhotoSticker(Bitmap image, int x, int y, Bitmap rotateIcon, Bitmap deleteIcon) {
        // The sticker draws the caller's image onto its own new ARGB_8888 bitmap, so it keeps that
        // copy rather than the image passed in.
        bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawBitmap(image, 0, 0, paint);
        }
        position.x = x;
        position.y = y;
        this.rotateIcon = rotateIcon;

        this.deleteIcon = deleteIcon;

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
        recalculateGeometry();
    }

    public Point getCenter() {
        return position;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Builds a LassoPolygon from the four corners in the listed order and applies its even-odd
     * test to the point.
     */
    public boolean containsPoint(float x, float y) {
        List<PointF> points = new ArrayList<>();
        points.add(getBottomRightCorner());
        points.add(getTopRightCorner());
        points.add(getBottomLeftCorner());
        points.add(getTopLeftCorner());
        LassoPolygon polygon = new LassoPolygon(points);
        return polygon.contains(x, y);
    }

    /**
     * Handle 1 is the bottom-right corner with a 46-pixel radius, handle 4 the bottom-left with
     * 50; distance is measured from the corner shifted by half the rotate icon's width and height.
     */
    public boolean isNearHandle(float x, float y, int movePointHandle) {
        PointF handlePosition = null;
        int maxTolerance = 50;
        if (1 == movePointHandle) {
            handlePosition = getBottomRightCorner();
            maxTolerance = 46;
        } else if (4 == movePointHandle) {
            handlePosition = getBottomLeftCorner();
        }
        float xx = x - (handlePosition.x + rotateIcon.getWidth() / 2);
        float yy = y - (handlePosition.y + rotateIcon.getHeight() / 2);
        float distance = (float) Math.sqrt(xx * xx + yy * yy);
        return Math.abs(distance) <= maxTolerance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
