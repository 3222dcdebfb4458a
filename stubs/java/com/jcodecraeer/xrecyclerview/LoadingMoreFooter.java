// Stand-in for com.jcodecraeer.xrecyclerview.LoadingMoreFooter (the default load-more footer); the library is not served by any registry.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingMoreFooter extends LinearLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * This hint is fixed in this stub and has no setter, while the library's footer takes its
     * default hints from string resources and lets setLoadingHint replace this one.
     */
    private final String loadingHint = "Loading...";
    private String noMoreHint = "No more";
    private String loadingDoneHint;

    public LoadingMoreFooter(Context context) {
        this(context, null);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        setState(STATE_COMPLETE);
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    /** A hint shown once, by the next completed load, instead of hiding the footer. */
    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                loadingDoneHint = null;
                progressBar.setVisibility(VISIBLE);
                textView.setText(loadingHint);
                setVisibility(VISIBLE);
                break;
            case STATE_NOMORE:
                progressBar.setVisibility(GONE);
                textView.setText(noMoreHint);
                setVisibility(VISIBLE);
                break;
            default:
                progressBar.setVisibility(GONE);
                if (loadingDoneHint != null) {
                    textView.setText(loadingDoneHint);
                    setVisibility(VISIBLE);
                } else {
                    textView.setText(loadingHint);
                    setVisibility(GONE);
                }
                break;
        }
    }
}
