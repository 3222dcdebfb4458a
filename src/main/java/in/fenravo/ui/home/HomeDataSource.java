/*
 * Declares the feed operations behind a home tab, split between asynchronous calls that return an
 * RxJava 1 Observable and synchronous ones that return values directly or nothing. Calls that act
 * on one tab's stored items or ids take an int tabId, while addPendingItem and clearAllCache take
 * none. Id lists travel as List<Integer>, except in fetchItemsByIds, which takes its ids as one
 * String.
 */
package in.fenravo.ui.home;

import rx.Observable;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.FileItem;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserReward;

import java.util.List;

/**
 * Feed data access for the home tabs. Methods typed Observable wrap their result in that type, while the
 * others return plain values or nothing.
 */
public interface HomeDataSource {
    Observable<FenravoItem> fetchRecommendItem(int accountId, int recommendId);

    Observable<UserReward> postRewardAction(int accountId, int actionType, int rewardValue, int fenravoId);

    Observable<List<FenravoItem>> fetchItemsByIds(int tabId, int recommendType, String fenravoIds);

    Observable<ServerResponse> sendFollowAction(int authorId, int accountId, boolean follow);

    Observable<List<FenravoItem>> fetchTabItems(FenravoHomeTab homeTab);

    /**
     * fetchPullDownItems and fetchMoreTabItems take the same inputs: the tab, the user, the item
     * to start from and a page count.
     */
    Observable<List<FenravoItem>> fetchPullDownItems(FenravoHomeTab homeTab, UserInfo userInfo, FenravoItem startItem, int pageCount);

    List<Integer> loadAdPositions(String adId);

    List<FenravoItem> loadLocalAdItems(String adId, int adLimit, boolean showCachedAd);

    void removeCachedTab(int tabId);

    void removeItem(int tabId, FenravoItem item);

    void addPendingItem(FenravoItem item);

    void saveItems(int tabId, List<FenravoItem> items);

    /**
     * Recommend id lists here and in getCacheRecommendIdList and fetchLocalRecommendIds are
     * addressed by the pair tabId and recommendType, while fetchNetRecommendIds takes tabId and
     * accountId.
     */
    void removeUsedIds(int tabId, int recommendType, List<Integer> ids);

    void prependItems(int tabId, List<FenravoItem> items);

    List<Integer> getCacheRecommendIdList(int tabId, int recommendType);

    FenravoItem getFirstItem(int tabId);

    void clearAllCache();

    Observable<List<FenravoItem>> fetchMoreTabItems(FenravoHomeTab homeTab, UserInfo userInfo, FenravoItem startItem, int pageCount);

    Observable<List<FileItem>> listFiles(String folder);

    Observable<List<Integer>> fetchNetRecommendIds(int tabId, int accountId);

    FenravoItem getLastItem(int tabId);

    Observable<List<Integer>> fetchLocalRecommendIds(int tabId, int recommendType);
}
