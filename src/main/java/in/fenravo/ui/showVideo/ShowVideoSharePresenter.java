package in.fenravo.ui.showVideo;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

/**
 * Presenter for like, share, report and comment-count actions on an item.
 */
public interface ShowVideoSharePresenter extends Resettable {
    void updateLikeState(int tabId, int id, boolean like);

    void shareItem(FenravoItem fenravoItem, String shareChannel, int adsShowCount);

    void reportItem(FenravoItem fenravoItem, String reportReason, int adsShowCount);

    void updateCommentCount(int id, int commentCount);
}
