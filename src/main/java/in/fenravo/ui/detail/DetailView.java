package in.fenravo.ui.detail;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoComment;

/**
 * Callbacks from the detail logic into the screen, for likes, paging, refresh, share and messages.
 */
public interface DetailView extends Resettable {

    void onCommentLiked(FenravoComment comment, int itemPosition);

    void onPageLoaded(int currentPageLoaded);

    void onDetailLoaded();

    void onRefresh();

    void onLoadComplete();

    void onShareSuccess();

    void showToast(String message);

    void showMessage(String message, int action);

    void updateComment(int position, int likes, int replies);

    void onLikeChanged(int position, boolean isLike);

    void scrollToPosition(int position);

}
