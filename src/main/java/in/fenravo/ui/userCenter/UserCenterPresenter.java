/*
 * Presenter contract for the user center screen, covering account loading, first and later pages
 * of an author's items, refresh, deletion and cache removal. Every call names the author or
 * account id explicitly.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.base.BasePresenter;
import in.fenravo.bean.FenravoItem;

import java.util.List;

public interface UserCenterPresenter extends BasePresenter {
    void deleteItems(final List<FenravoItem> items, int authorId);

    void refreshAuthor(int authorId);

    void sendUserAction(FenravoItem item, int
            action);

    void removeCachedItem(int authorId, FenravoItem item);


    /**
     * useCache chooses between reusing the in-memory author list and fetching again.
     */
    void initItems(int authorId, int userStatus, boolean useCache);

    void loadAccount(int accountId);

    void loadPage(int authorId, int page, int userStatus);
}
