// Stand-in for com.jcodecraeer.xrecyclerview.ArrowRefreshHeader (the pull-to-refresh header); the library is not served by any registry.
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A header whose visible height follows the pull. Pulled past its full height it turns to
 * "release to refresh"; released there it stays open while refreshing, until refreshComplete.
 */
public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    protected final LinearLayout container;
    protected final ImageView arrowView;
    protected final ProgressBar progressBar;
    protected final TextView statusText;
    protected final int measuredHeight;
    private int state = STATE_NORMAL;

    public ArrowRefreshHeader(Context context) {
        this(context, null);
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        measuredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.arrow_down_float);
        container.addView(arrowView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        container.addView(progressBar);
        statusText = new TextView(context);
        statusText.setPadding(measuredHeight / 4, 0, 0, 0);
        container.addView(statusText);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, measuredHeight));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        arrowView.setVisibility(state < STATE_REFRESHING ? VISIBLE : GONE);
        // The arrow flips at once here; the library turns it with a short rotate animation.
        arrowView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180f : 0f);
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                // The hints are fixed English text here, while the library takes them from string
                // resources.
                statusText.setText("Release to refresh");
                break;
            case STATE_REFRESHING:
                statusText.setText("Refreshing...");
                break;
            case STATE_DONE:
                statusText.setText("Refresh done");
                break;
            default:
                statusText.setText("Pull down to refresh");
                break;
        }
    }

    public int getVisibleHeight() {
        return getLayoutParams() == null ? 0 : getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.height = Math.max(0, height);
        setLayoutParams(params);
    }

    /** Follows a pull by delta pixels. */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** Ends a pull; true when it starts a refresh. */
    public boolean releaseAction() {
        boolean refresh = false;
        if (getVisibleHeight() > measuredHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        smoothScrollTo(state == STATE_REFRESHING ? measuredHeight : 0);
        return refresh;
    }

    /** Shows the refreshing state at full height, as a refresh started from code does. */
    public void startRefreshing() {
        setState(STATE_REFRESHING);
        smoothScrollTo(measuredHeight);
    }

    public void refreshComplete() {
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 200);
    }

    public void reset() {
        smoothScrollTo(0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_DONE) {
                    setState(STATE_NORMAL);
                }
            }
        }, 300);
    }

    private void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (state == STATE_DONE) {
            setState(STATE_NORMAL);
        }
    }
}
