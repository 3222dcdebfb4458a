package in.fenravo.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.widget.RefreshHeaderView;

/**
 * Status texts for the list's refresh header and load-more footer, and data positions that skip
 * the list's own header row.
 */
public class XRecyclerViewUtils {

    /**
     * Ends a pull-to-refresh with the text shown in the header while it closes. Only a
     * RefreshHeaderView shows the text; any other header just closes.
     */
    public static void setRefreshStatusText(XRecyclerView recyclerView, String text) {
        ArrowRefreshHeader header = recyclerView.getDefaultRefreshHeaderView();
        if (header instanceof RefreshHeaderView) {
            ((RefreshHeaderView) header).setStatusText(text);
        }
        recyclerView.refreshComplete();
    }

    /**
     * Ends a load-more with the text shown in the default footer until the next load starts.
     */
    public static void setLoadingDoneHint(XRecyclerView recyclerView, String text) {
        LoadingMoreFooter footer = recyclerView.getDefaultFootView();
        if (footer != null) {
            footer.setLoadingDoneHint(text);
        }
        recyclerView.loadMoreComplete();
    }

    /**
     * The adapter's own position of a child: one refresh-header row comes first. The header and
     * footer rows give -1.
     */
    public static int getDataPosition(XRecyclerView recyclerView, View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return -1;
        }
        int type = recyclerView.getChildViewHolder(view).getItemViewType();
        if (type == XRecyclerView.TYPE_REFRESH_HEADER || type == XRecyclerView.TYPE_FOOTER) {
            return -1;
        }
        return position - 1;
    }
}
