package in.fenravo.widget;

import android.content.Context;
import android.text.TextUtils;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;

/**
 * The lists' refresh header. A status text set before the refresh completes (such as the number
 * of new posts) replaces the done text once, while the header closes.
 */
public class RefreshHeaderView extends ArrowRefreshHeader {
    private String pendingText;

    public RefreshHeaderView(Context context) {
        super(context);
    }

    public void setStatusText(String text) {
        this.pendingText = text;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        if (state == STATE_DONE && !TextUtils.isEmpty(pendingText)) {
            statusText.setText(pendingText);
            pendingText = null;
        }
    }
}
