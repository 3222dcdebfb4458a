/*
 * Grid layout manager that only changes how RecyclerView animates item changes.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * A grid layout manager with predictive item animations turned off.
 */

public class FixGridLayoutManager extends GridLayoutManager {

    public FixGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returning false makes RecyclerView skip the predictive pre-layout pass, so item changes
     * animate without predictive positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

}
