/*
 * Search screen actions: start a search, load a result page, like an item, and follow or unfollow
 * an id.
 */
package in.fenravo.ui.search;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface SearchPresenter extends Resettable {

    void likeItem(FenravoItem fenravoItem, int likeState);

    void search(String keyword);

    void loadResults(String keyword, int pageNo);

    void followLabel(int followedId, boolean addFollow);
}
