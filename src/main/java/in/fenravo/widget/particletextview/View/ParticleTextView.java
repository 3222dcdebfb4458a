package in.fenravo.widget.particletextview.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import in.fenravo.widget.particle.config.ParticleConfig;
import in.fenravo.widget.particle.listener.ParticleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows a text made of white dots that fly in from random places and settle into the letters.
 * The text is setTargetTextArray's pieces, one line each, or else setTargetText's text on one line,
 * centred in the view. startAnimation scatters the dots and lets them fly; each frame a dot covers
 * the config's releaseRate of its remaining way and jumps onto its place once closer than
 * minDistance. When all dots have settled, the config's ParticleListener hears onAnimationEnd, and
 * the finish listener is called after the config's delay (never for a negative delay).
 */
public class ParticleTextView extends View {

    /** Called once the formed text has stayed for the config's delay. */
    public interface OnFinishListener {
        void onFinish();
    }

    private static final class Particle {
        float x;
        float y;
        final float targetX;
        final float targetY;

        Particle(float x, float y, float targetX, float targetY) {
            this.x = x;
            this.y = y;
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }

    private final Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    };

    private ParticleConfig config = new ParticleConfig.Builder().build();
    private String targetText;
    private String[] targetTextArray;
    private OnFinishListener finishListener;
    private boolean animating;
    private boolean pendingStart;

    public ParticleTextView(Context context) {
        this(context, null);
    }

    public ParticleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        particlePaint.setColor(Color.WHITE);
        particlePaint.setStyle(Paint.Style.FILL);
    }

    public void setConfig(ParticleConfig config) {
        this.config = config;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

    public void setTargetTextArray(String[] targetTextArray) {
        this.targetTextArray = targetTextArray;
    }

    public void setListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    /** Starts anew, also when a run is still going; waits for the view's first layout if needed. */
    public void startAnimation() {
        removeCallbacks(finishTask);
        if (getWidth() <= 0 || getHeight() <= 0) {
            pendingStart = true;
            return;
        }
        pendingStart = false;
        buildParticles();
        animating = true;
        ParticleListener listener = config.getParticleListener();
        if (listener != null) {
            listener.onAnimationStart();
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingStart && getWidth() > 0 && getHeight() > 0) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(finishTask);
        super.onDetachedFromWindow();
    }

    private String[] getLines() {
        if (targetTextArray != null && targetTextArray.length > 0) {
            return targetTextArray;
        }
        return targetText == null ? new String[0] : new String[]{targetText};
    }

    /** Draws the text off-screen and turns each sampled point of its letters into a particle. */
    private void buildParticles() {
        particles.clear();
        int width = getWidth();
        int height = getHeight();
        String[] lines = getLines();
        if (lines.length == 0) {
            return;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(config.getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float top = (height - lineHeight * lines.length) / 2f;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            float baseline = top + i * lineHeight - metrics.ascent;
            canvas.drawText(lines[i] == null ? "" : lines[i], width / 2f, baseline, textPaint);
        }
        int rowStep = Math.max(1, config.getRowStep());
        int columnStep = Math.max(1, config.getColumnStep());
        for (int y = 0; y < height; y += rowStep) {
            for (int x = 0; x < width; x += columnStep) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    particles.add(new Particle(random.nextFloat() * width, random.nextFloat() * height, x, y));
                }
            }
        }
        bitmap.recycle();
    }

    /** Moves every particle one frame; returns true when all of them are in place. */
    private boolean step() {
        double rate = config.getReleaseRate();
        double minDistance = config.getMinDistance();
        boolean settled = true;
        for (Particle p : particles) {
            float dx = p.targetX - p.x;
            float dy = p.targetY - p.y;
            if (Math.sqrt(dx * dx + dy * dy) < minDistance) {
                p.x = p.targetX;
                p.y = p.targetY;
                continue;
            }
            p.x += dx * rate;
            p.y += dy * rate;
            dx = p.targetX - p.x;
            dy = p.targetY - p.y;
            if (Math.sqrt(dx * dx + dy * dy) < minDistance) {
                p.x = p.targetX;
                p.y = p.targetY;
            } else {
                settled = false;
            }
        }
        return settled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = config.getParticleRadius();
        for (Particle p : particles) {
            canvas.drawCircle(p.x, p.y, radius, particlePaint);
        }
        if (!animating) {
            return;
        }
        if (step()) {
            animating = false;
            ParticleListener listener = config.getParticleListener();
            if (listener != null) {
                listener.onAnimationEnd();
            }
            if (config.getDelay() >= 0) {
                postDelayed(finishTask, config.getDelay());
            }
            invalidate();
        } else {
            postInvalidateOnAnimation();
        }
    }
}
