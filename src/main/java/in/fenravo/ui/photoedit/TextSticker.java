/*
 * Turns the sticker's text into a transparent bitmap. relayout splits the text into lines, at
 * newlines or by wrapping at spaces when the measured width plus 25dp exceeds maxWidth, then sizes
 * the bitmap to the widest line and draws each line. applyPendingScale and redrawBitmap redraw the
 * existing lines at a new scale or color without splitting again. Each rebuild recycles the
 * previous bitmap and, whenever drawing succeeds, calls the inherited recalculateGeometry. The
 * constructor places the sticker and lays it out once, while setText only takes effect after
 * refresh.
 */
package in.fenravo.ui.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.orhanobut.logger.Logger;

import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renders text lines into the inherited bitmap. pendingScale is applied to textSize while
 * drawing until commitScale folds it in.
 */
public class TextSticker extends PhotoSticker {
    /**
     * Computed once when the class loads; the constructor resets textSize to it.
     */
    private static final int defaultTextSize = CommonUtils.dpToPx(26f);
    private float textSize = defaultTextSize;
    private int textColor = Color.BLACK;
    private int maxWidth;
    private float pendingScale = 1;
    private List<String> lines = new ArrayList<>();
    private String text;
    /**
     * The paint is shared across redraws: applyPendingScale sets its size but not its color, and
     * redrawBitmap sets its color but not its size, so each reuses what the previous call left.
     */
    Paint textPaint = new Paint();

    public TextSticker(Context context, String text, int x, int y, int maxWidth,
                       Bitmap rotateIcon, Bitmap deleteIcon) {
        super(text);
        this.text = text;
        this.position.x = x; this.position.y = y;
        this.rotateIcon = rotateIcon; this.deleteIcon = deleteIcon;
        this.textSize = defaultTextSize; this.pendingScale = 1; this.maxWidth = maxWidth;
        relayout();
    }

    /**
     * Leaves text null, so setText must come before refresh or relayout, which call text.contains.
     */
    public TextSticker() {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void applyPendingScale(float pendingScale) {
        this.pendingScale = pendingScale;
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize*this.pendingScale);
        int w = 0;
        for (String line: lines) {
            int ww = (int)textPaint.measureText(line);
            if (ww > w) w = ww;
        }
        // A width of at least 1 keeps Bitmap.createBitmap from rejecting an empty or blank
        // sticker.
        if (w < 1) w = 1;
        if (bitmap != null) bitmap.recycle();
        try {
            // Height is textSize per line plus 4dp. For example, textSize 60 px, scale 1, 2 lines
            // and 4dp = 8 px give 128 px. The baseline of line i is (textSize*i - 5dp)*pendingScale.
            bitmap = Bitmap.createBitmap(w, (int) (textSize * this.pendingScale * lines.size())+ CommonUtils.dpToPx(4.0f), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(this.bitmap);
            cv.drawARGB(0, 0, 0, 0);
            for (int i = 1; i<=lines.size(); i++) {
                cv.drawText(lines.get(i-1), 0, ((textSize*i)-CommonUtils.dpToPx(5.0f))*this.pendingScale, textPaint);
            }
            recalculateGeometry();
        } catch (OutOfMemoryError e) {
            common.util.log.Logger.trace();
        }
    }

    public void refresh() {
        relayout();
    }

    /**
     * Makes the scale permanent, e.g. 60 × 1.5 becomes textSize 90 with pendingScale back to 1.
     */
    public void commitScale() {
        textSize *= pendingScale;
        pendingScale = 1;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void relayout() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize*pendingScale);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);
        textPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG);
        if (lines.size() > 0) lines.clear();
        if (text.contains("\n")) {
            // Explicit newlines win over wrapping, and String.split drops trailing empty parts, so
            // "a" followed by a newline yields one line.
            lines = new ArrayList<>(Arrays.asList(text.split("\n")));
        } else {
            // The 25dp margin is added only for the wrap decision, not for the bitmap width below.
            int w = (int)textPaint.measureText(text)+ CommonUtils.dpToPx(25.0f);
            if (w > maxWidth) {
                // wrap at spaces so that each line fits within maxWidth
                int lineLength = 0; int lineStart = 0;
                String[] splits = text.split(" ");
                for (String s: splits) {
                    // lineLength counts the characters of the current line's words plus one space
                    // each, so wordStart is where this word begins. For example, with "aa bb cc"
                    // and room only for "aa bb", cc fails the check, "aa bb " with its trailing
                    // space becomes a line, and after the loop "cc" is added.
                    int wordStart = lineStart + lineLength;
                    int end = wordStart + s.length();
                    // Keeps the substring end within the text.
                    if (end >= text.length()) end = text.length();
                    w = (int)textPaint.measureText(text.substring(lineStart, end))+ CommonUtils.dpToPx(25.0f);
                    if (w > maxWidth) {
                        lines.add(text.substring(lineStart, wordStart));
                        lineLength = s.length()+1; lineStart = wordStart;
                        continue;
                    }
                    lineLength += s.length()+1;
                }

                // Adds the rest of the text as the final line whenever the loop has counted any
                // word since the last break.
                if (lineLength-1 > 0) lines.add(text.substring(lineStart, text.length()));
            } else lines.add(text);
        }
        // The bitmap is as wide as the widest line, and each line adds textSize times pendingScale
        // to its height.
        int w = 0;
        for (String line : lines) {
            int ww = (int) textPaint.measureText(line);
            if (ww > w) w = ww;
        }
        if (w < 1) w = 1;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        try {
            bitmap = Bitmap.createBitmap(w, (int) (textSize * pendingScale * lines.size())+ CommonUtils.dpToPx(4.0f), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(this.bitmap);
            cv.drawARGB(0, 0, 0, 0);
            for (int i = 1; i <= lines.size(); i++) {
                cv.drawText(lines.get(i - 1), 0, ((textSize * i) - CommonUtils.dpToPx(5.0f)) * pendingScale, textPaint);
            }
        } catch (Exception e) {
            common.util.log.Logger.error(e);
        }
        recalculateGeometry();
    }

    public void redrawBitmap() {
        // Reuses the current lines and paint size, so only a color change takes effect; text
        // changes need relayout.
        textPaint.setColor(textColor);
        int w = 0;
        for (String line : lines) {
            int ww = (int) textPaint.measureText(line);
            if (ww > w) w = ww;
        }
        if (w < 1) w = 1;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        try {
            bitmap = Bitmap.createBitmap(w, (int) (textSize * pendingScale * lines.size())+ CommonUtils.dpToPx(4.0f), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(this.bitmap);
            cv.drawARGB(0, 0, 0, 0);
            for (int i = 1; i <= lines.size(); i++) {
                cv.drawText(lines.get(i - 1), 0, ((textSize * i) - CommonUtils.dpToPx(5.0f)) * pendingScale, textPaint);
            }
            recalculateGeometry();
        } catch (OutOfMemoryError e) {
            common.util.log.Logger.trace();
        }
    }
}
