/*
 * Declares the requests a home screen can make: initial, pull-down and pull-up loads, loading
 * items by ids or one recommended item, recommend id lookups from network or local store, user,
 * reward and follow actions, item and cache removal, and status file listing. It extends
 * Resettable.
 */
package in.fenravo.ui.home;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

public interface HomeView extends Resettable {
    void removeItem(int tabId, FenravoItem item);

    void pullUp();

    void clearAllCache();

    void requestNetRecommendIds(int tabId, int recommendType);

    void followAuthor(int authorId, boolean follow);

    void initItems();

    void sendUserAction(FenravoItem item, int action);

    void pullDown();

    void postRewardAction(int actionType, int rewardValue, int fenravoId);

    List<Integer> getUnReadItems(int tabId, int recommendType);

    void loadRecommendItem(int recommendId, int place, int offset);

    void loadItemsByIds(List<Integer> ids, int recommendType, boolean refresh);

    void loadStatusFiles(String path);

    void loadLocalRecommendIds(int tabId, int recommendType);
}
