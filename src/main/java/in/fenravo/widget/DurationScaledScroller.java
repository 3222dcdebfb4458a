package in.fenravo.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** scroller with change the scroll duration */
public class DurationScaledScroller extends Scroller {
    // this param < 1.0 speeds up; > 1.0 slows down
    private double durationScale = 1f;

    /**
     * Create a Scroller with the specified interpolator. If the interpolator is null, the default
     * (viscous) interpolator will be used.
     */
    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Scales every later startScroll duration, and the int cast drops any fraction. For example,
     * 2.0 turns 250 ms into 500 ms, and 0.5 turns it into 125 ms.
     */
    public void setDurationBy(double durationScale) {
        this.durationScale = durationScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
