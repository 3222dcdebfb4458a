/*
 * Callbacks for detail-page events: page ready and closed, item clicks, actions, menus, visibility
 * and transitions, user clicks, and comment clicks and actions. DetailCommentAdapter passes a
 * listener to each card that implements DetailActionListener.
 */
package in.fenravo.ui.detail;

import android.graphics.Rect;
import android.view.View;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;

public interface DetailListener {

    void onPageReady();

    void onPageClosed();

    void onItemClick(int position, FenravoItem item, int viewType);

    void onItemAction(FenravoItem item, int position, int action);

    void onItemMenu(FenravoItem item, int position, View menuView);

    void onItemVisible(int index, FenravoItem item, View container, Rect rect);

    void onItemTransition(int index, FenravoItem item, View holder, View container);

    void onUserClick(int accountId, String nickName, String imageUrl);

    void onCommentClick(FenravoComment comment);

    void onCommentAction(FenravoComment item, int action);
}
