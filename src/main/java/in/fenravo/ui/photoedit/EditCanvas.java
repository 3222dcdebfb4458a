/*
 * Shows a photo under a list of stickers and lets the user edit them by touch. The list order is
 * the draw order, so the last sticker is on top and is hit-tested first. One sticker at a time is
 * selected: it gets its handles drawn and is the target of drags, rotation and scaling, and of the
 * text and color setters when it is a text sticker. Each selection change tells the listener
 * whether the text tools may hide. A gesture runs DOWN, then MOVE, then UP or CANCEL: DOWN fixes
 * the touch mode and the start values that MOVE works from, and UP or CANCEL clears the mode.
 */
package in.fenravo.ui.photoedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the photo with its stickers on top. A touch selects the topmost sticker under the finger
 * and drags it; the selected sticker's bottom-right handle deletes it and its bottom-left handle
 * rotates and scales it about its center. Text stickers report taps and removals to the listener.
 */
public class EditCanvas extends View {
    /**
     * touchMode gets one of these values on each DOWN and goes back to MODE_NONE on UP or CANCEL;
     * MOVE acts only in MODE_DRAG or MODE_ROTATE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE = 2;

    private Bitmap background;
    private List<PhotoSticker> stickers = new ArrayList<>();
    /**
     * The only sticker whose handles are drawn; null means nothing is selected, and it is set only
     * through select() so the listener hears of each change.
     */
    private PhotoSticker selected;
    private boolean multiAdd;
    private ScrollView parentScrollView;
    private PhotoCanvasListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private int touchMode = MODE_NONE;
    /**
     * Tells a tap from a drag: it stays false unless a MOVE actually shifted or turned the
     * sticker, and only an unmoved UP reports onStickerTapped.
     */
    private boolean moved;
    /**
     * Advanced only by the whole-pixel step that was applied, so the fractional rest carries into
     * the next MOVE: from lastX 10, x 12.7 moves 2 and sets lastX 12, then x 13.4 moves 1 more.
     */
    private float lastX;
    private float lastY;
    /**
     * The four start values are taken once on DOWN over the rotate handle; each MOVE computes
     * rotation and scale from them, not from the previous MOVE, so rounding does not pile up.
     */
    private float startAngle;
    private float startDistance;
    private float startRotation;
    private float startScale;

    public EditCanvas(Context context, Bitmap background) {
        super(context);
        this.background = background;
    }

    public void setParentScrollView(ScrollView scrollView) {
        this.parentScrollView = scrollView;
    }

    /**
     * With multiAdd off, adding a sticker replaces the ones already there.
     */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnListener(PhotoCanvasListener listener) {
        this.listener = listener;
    }

    /**
     * The new sticker is also selected, which redraws the view and tells the listener whether a
     * text sticker is now active.
     */
    public void addSticker(PhotoSticker sticker) {
        if (!multiAdd) {
            stickers.clear();
        }
        sticker.setVisible(true);
        stickers.add(sticker);
        select(sticker);
    }

    /**
     * Replaces the text of the selected text sticker, or of the newest one when none is selected.
     */
    public void setText(String text) {
        TextSticker sticker = getTextSticker();
        if (sticker != null) {
            sticker.setText(text);
            sticker.refresh();
            invalidate();
        }
    }

    public void setTextColor(int color) {
        TextSticker sticker = getTextSticker();
        if (sticker != null) {
            sticker.setTextColor(color);
            sticker.redrawBitmap();
            invalidate();
        }
    }

    /**
     * Drops the selection, so no handles end up in a captured image.
     */
    public void prepareForCapture() {
        select(null);
    }

    /**
     * The text now goes into the edit fields, so the text stickers are taken off the photo.
     */
    public void prepareForTextEdit() {
        // Walks backwards so that a removal does not shift the next index still to be checked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i) instanceof TextSticker) {
                stickers.remove(i);
            }
        }
        // Clearing the selection also reports true to the listener, since no text sticker is
        // selected afterwards.
        select(null);
    }

    private TextSticker getTextSticker() {
        if (selected instanceof TextSticker) {
            return (TextSticker) selected;
        }
        // The newest text sticker is the one nearest the end of the list, which is also the one
        // drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i) instanceof TextSticker) {
                return (TextSticker) stickers.get(i);
            }
        }
        return null;
    }

    private void select(PhotoSticker sticker) {
        selected = sticker;
        if (listener != null) {
            // Both null and any sticker that is not a TextSticker give true.
            listener.onVisibilityChanged(!(sticker instanceof TextSticker));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap cannot be drawn, so it is skipped and only the stickers appear.
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, 0, 0, paint);
        }
        for (PhotoSticker sticker : stickers) {
            if (sticker.isVisible()) {
                sticker.draw(canvas);
            }
        }
        // Drawn after every sticker, so the handles always sit above the stickers.
        if (selected != null) {
            selected.drawControls(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parentScrollView != null) {
                    // Keeps the enclosing ScrollView from taking over the gesture; the UP or
                    // CANCEL branch gives it back.
                    parentScrollView.requestDisallowInterceptTouchEvent(true);
                }
                moved = false;
                lastX = x;
                lastY = y;
                touchMode = MODE_NONE;
                // Handles are checked before the hit test, so a handle that reaches beyond the
                // sticker's area still works, and the delete handle wins over the rotate handle
                // where the two overlap.
                if (selected != null && selected.isNearHandle(x, y, 1)) {
                    PhotoSticker removed = selected;
                    stickers.remove(removed);
                    select(null);
                    if (removed instanceof TextSticker && listener != null) {
                        listener.onStickerRemoved((TextSticker) removed);
                    }
                    // touchMode stays MODE_NONE and nothing is selected, so the rest of this
                    // gesture does nothing.
                    return true;
                }
                if (selected != null && selected.isNearHandle(x, y, 4)) {
                    touchMode = MODE_ROTATE;
                    Point center = selected.getCenter();
                    startAngle = angleOf(center, x, y);
                    startDistance = distanceOf(center, x, y);
                    startRotation = selected.getRotation();
                    startScale = selected.getScale();
                    return true;
                }
                PhotoSticker hit = null;
                // Searches from the top of the drawing order down, so of two overlapping stickers
                // the one drawn over the other is picked.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    PhotoSticker sticker = stickers.get(i);
                    if (sticker.isVisible() && sticker.containsPoint(x, y)) {
                        hit = sticker;
                        break;
                    }
                }
                if (hit != null) {
                    touchMode = MODE_DRAG;
                }
                // A touch on empty space gives hit null and drops the selection; touchMode stays
                // MODE_NONE.
                if (hit != selected) {
                    select(hit);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // With nothing selected MOVE falls through to the View's own handling.
                if (selected == null) {
                    break;
                }
                if (touchMode == MODE_DRAG) {
                    // The cast drops the fraction toward zero, so moves under one pixel wait until
                    // they add up.
                    int dx = (int) (x - lastX);
                    int dy = (int) (y - lastY);
                    if (dx != 0 || dy != 0) {
                        moved = true;
                        selected.translate(dx, dy);
                        lastX += dx;
                        lastY += dy;
                        invalidate();
                    }
                } else if (touchMode == MODE_ROTATE && startDistance > 0) {
                    moved = true;
                    Point center = selected.getCenter();
                    // With screen y pointing down, a finger that goes from right of the center (0
                    // degrees) to below it (90 degrees) turns the sticker 90 degrees clockwise.
                    selected.setRotation(startRotation + angleOf(center, x, y) - startAngle);
                    // Scale follows the finger's distance from the center: a start distance of 100
                    // and a current one of 150 give ratio 1.5, so a start scale of 0.8 becomes
                    // 1.2.
                    float ratio = distanceOf(center, x, y) / startDistance;
                    if (selected instanceof TextSticker) {
                        ((TextSticker) selected).applyPendingScale(ratio);
                    } else {
                        selected.setScale(startScale * ratio);
                    }
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parentScrollView != null) {
                    parentScrollView.requestDisallowInterceptTouchEvent(false);
                }
                // A text sticker's pending scale is committed only when the rotate gesture ends,
                // by UP or by CANCEL.
                if (touchMode == MODE_ROTATE && selected instanceof TextSticker) {
                    ((TextSticker) selected).commitScale();
                }
                // A tap needs a real UP, not a CANCEL, a DOWN that landed on a sticker and no
                // movement since.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && touchMode == MODE_DRAG && !moved
                        && selected instanceof TextSticker && listener != null) {
                    listener.onStickerTapped((TextSticker) selected);
                }
                touchMode = MODE_NONE;
                return true;
        }
        // Other actions, such as a second finger going down, go to the View's default handling.
        return super.onTouchEvent(event);
    }

    private static float angleOf(Point center, float x, float y) {
        // The angle is in degrees from the positive x axis, between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }

    private static float distanceOf(Point center, float x, float y) {
        float dx = x - center.x;
        float dy = y - center.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public interface PhotoCanvasListener {
        /**
         * True when no text sticker is selected, so the text tools can be hidden.
         */
        void onVisibilityChanged(boolean noTextSelected);

        void onStickerTapped(TextSticker sticker);

        void onStickerRemoved(TextSticker sticker);
    }
}
