/*
 * Switches between three looks through its state methods: a small spinner alone while loading, the
 * hint text alone at the end, or the whole footer hidden. The constructor ends in the complete
 * state, so a new footer starts hidden until a loading or no-more call.
 */
package in.fenravo.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A custom load-more footer for XRecyclerView.setFootView: a spinner while loading, the no-more
 * hint at the end, nothing shown in between.
 */
public class LoadMoreFooter extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView hintText;
    /**
     * Starts as an empty string. It reaches the text view only in setNoMoreState, so a hint set
     * later shows from the next no-more call on.
     */
    private String noMoreHint = "";

    public LoadMoreFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        hintText = new TextView(context);
        addView(hintText);
        setCompleteState();
    }

    public void setNoMoreHint(String hint) {
        this.noMoreHint = hint;
    }

    public void setLoadingState() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        hintText.setVisibility(GONE);
    }

    public void setCompleteState() {
        // Only the footer itself is hidden; the children keep their visibility until the next
        // loading or no-more call sets both again.
        setVisibility(GONE);
    }

    public void setNoMoreState() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        hintText.setVisibility(VISIBLE);
        hintText.setText(noMoreHint);
    }
}
