/*
 * A tappable footer row that asks a detail listener for the next page of comments and shows
 * whether a load is running. The listener arrives through onDetailAction. A click calls its
 * onPageReady only while the state is -1 or -2, then switches to -3, so further taps are ignored
 * until updateState sets -1 or -2 again. loadState is assigned only in its initializer and in
 * updateState, which also sets the label text. The current skin is applied on each attach.
 */
package in.fenravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.DetailActionListener;
import in.fenravo.ui.detail.DetailListener;

public class FenravoDetailLoadMoreLayout extends LinearLayout implements DetailActionListener{

    // -3 while loading; -1 and -2 allow another load on click
    private int loadState = -1;
    /**
     * Null until onDetailAction supplies it, so clicks before then do nothing.
     */
    private DetailListener loadMoreListener;

    private TextView loadingText;

    public FenravoDetailLoadMoreLayout(Context context) {
        this(context, null);
    }

    public FenravoDetailLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoDetailLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Clears any children before inflating with attachToRoot true, so the inflated layout ends
        // up as this view's only content.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.gk, this, true);
        loadingText = (TextView) findViewById(R.id.nt);

        setOnClickListener((View v) -> {
            if (loadMoreListener != null && canLoadMore()) {
                loadMoreListener.onPageReady();
                // The index argument is not read by updateState. Moving to -3 makes canLoadMore
                // false, so repeated taps during a load do not call onPageReady again.
                updateState(0, -3);
            }
        });
    }

    /**
     * Sets the label for the given state and stores the state. Values other than -3, -2 and -1
     * leave the text as it was but are still stored, and such a value blocks further clicks.
     */
    public void updateState(final int index, final int state) {
        switch (state) {
            case -3:
                String loadingString = getResources().getString(R.string.detail_comment_loding);
                // The loading text gets a literal "..." appended.
                loadingText.setText(loadingString + "...");
                break;
            case -2:
            case -1:
                loadingText.setText(R.string.detail_comment_loding_tip);
                break;
        }
        loadState = state;
    }

    private boolean canLoadMore() {
        return -2 == loadState || -1 == loadState;
    }

    @Override
    public void onCommentUpdated(int position, FenravoComment item, int from) {

    }

    @Override
    @Deprecated
    public void onItemUpdated(int position, FenravoItem item, int from, boolean hiddenChanged, boolean savedChanged) {

    }

    @Override
    @Deprecated
    public void onDetailAction(DetailListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a skin change made while the view was detached shows when it
        // returns.
        SkinManager.getInstance().injectSkin(this);
    }
}
