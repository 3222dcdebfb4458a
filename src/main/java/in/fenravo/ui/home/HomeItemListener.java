package in.fenravo.ui.home;

import android.graphics.Rect;
import android.view.View;

import in.fenravo.bean.FenravoItem;

/**
 * Callbacks from feed rows; the adapter hands this to each ItemCallback row view when the row is
 * created.
 */
public interface HomeItemListener {
    void onScrollToTop();

    void onItemDismissed(FenravoItem item);

    void onItemFavoriteChanged(FenravoItem item, boolean isChecked);

    void onItemMenuClick(FenravoItem item, int type, View view);

    void onItemChildClick(int type, FenravoItem item, View view, View targetView);

    void onItemClick(int pos, FenravoItem target);

    void onTabStateChanged(int action, boolean checked);

    void onItemAction(int pos, FenravoItem item, int action);

    void onItemMoved(FenravoItem item, int from, int to);

    void onItemStateChanged(int pos, FenravoItem item, boolean enabled);

    void onItemAreaChanged(int pos, FenravoItem item, View view, Rect rect);

    void onTopicSelected(int pos, String item, String action);

    void onLoadFinished();

    void onRetry();
}
