/*
 * Presenter contract for the liked list: loading pages, sending item actions, following authors
 * and resetting.
 */
package in.fenravo.ui.userLiked;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface UserLikedPresenter extends Resettable {
    void setFollow(int authorId, boolean isFollow);

    void loadLikedItems(int authorId, int pageId, int limit);

    void likeItem(FenravoItem item, int Action);
}
