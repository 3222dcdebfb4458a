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
    Observable<FenravoItem> fetchItem(int fenravoId, int tabId);

    Observable<UserReward> fetchFeedSlice(int tabId, int subType, int titleRes, int statusId);

    Observable<List<FenravoItem>> fetchTopicItems(int tabId, int page, String languageFilter);

    Observable<ServerResponse> fetchUserFeed(int userId, int tabId, boolean isLoadMore);

    Observable<List<FenravoItem>> fetchTabItems(FenravoHomeTab homeTab);

    Observable<List<FenravoItem>> fetchTabItemsFor(FenravoHomeTab homeTab, UserInfo userInfo, FenravoItem startItem, int intervalTime);

    List<Integer> loadSavedIds(String lang);

    List<FenravoItem> loadCachedItems(String lang, int page, boolean includeUnread);

    void removeCachedTab(int tabId);

    void saveItem(int tabId, FenravoItem item);

    void deleteItem(FenravoItem item);

    void saveItems(int tabId, List<FenravoItem> items);

    void saveIds(int tabId, int page, List<Integer> ids);

    void appendCachedItems(int tabId, List<FenravoItem> items);

    List<Integer> getCacheRecommendIdList(int tabId, int startPos);

    FenravoItem getCachedItem(int id);

    void clearAllCache();

    Observable<List<FenravoItem>> fetchMoreTabItems(FenravoHomeTab homeTab, UserInfo userInfo, FenravoItem startItem, int intervalTime);

    Observable<List<FileItem>> fetchTopics(String title);

    Observable<List<Integer>> fetchIds(int id, int tabId);

    FenravoItem findItem(int tabId);

    Observable<List<Integer>> fetchSortedIds(int id, int tabId);
}
