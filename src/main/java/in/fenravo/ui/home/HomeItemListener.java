/*
 * Receives the events a feed row raises: item and child clicks, media and multi-photo taps, author
 * and follow actions, dismiss, favorite and move changes, video replay and fullscreen, and load
 * completion. HomeFeedAdapter hands one listener to each row view implementing ItemCallback when
 * that row is created.
 */
package in.fenravo.ui.home;

import android.graphics.Rect;
import android.view.View;

import in.fenravo.bean.FenravoItem;

public interface HomeItemListener {
    void onVideoReplay();

    void onItemDismissed(FenravoItem item);

    void onItemFavoriteChanged(FenravoItem item, boolean isChecked);

    void onMultiPhotoClick(FenravoItem item, int index, View view);

    void onItemChildClick(int type, FenravoItem item, View view, View targetView);

    void onItemClick(int pos, FenravoItem target);

    void onFollowClick(int authorId, boolean follow);

    void onItemAction(int pos, FenravoItem item, int action);

    void onItemMoved(FenravoItem item, int from, int to);

    void onOpenDetail(int pos, FenravoItem item, boolean inputComment);

    void onMediaClick(int pos, FenravoItem item, View view, Rect rect);

    void onAuthorClick(int authorId, String authorName, String authorIcon);

    void onLoadFinished();

    void onVideoFullscreen();
}
