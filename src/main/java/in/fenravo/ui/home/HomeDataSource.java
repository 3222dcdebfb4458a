package in.fenravo.ui.home;

import f.c_2;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.FileItem;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserReward;

import java.util.List;

/**
 * Feed data access for the home tabs. Methods typed c_2 wrap their result in that type, while the
 * others return plain values or nothing.
 */
public interface HomeDataSource {
    c_2<FenravoItem> findItem(int fenravoId, int tabId);

    c_2<UserReward> findFeedSlice(int tabId, int subType, int titleRes, int statusId);

    c_2<List<FenravoItem>> fetchItemsMore(int tabId, int page, String languageFilter);

    c_2<ServerResponse> fetchUserFeed(int userId, int tabId, boolean isLoadMore);

    c_2<List<FenravoItem>> fetchItems(FenravoHomeTab homeTab);

    c_2<List<FenravoItem>> refreshItems(FenravoHomeTab homeTab, UserInfo userInfo, FenravoItem startItem, int intervalTime);

    List<Integer> getLocalIds(String lang);

    List<FenravoItem> findCachedItems(String lang, int page, boolean includeUnread);

    void deleteTab(int tabId);

    void saveItem(int tabId, FenravoItem item);

    void cacheItem(FenravoItem item);

    void saveItems(int tabId, List<FenravoItem> items);

    void saveItemIds(int tabId, int page, List<Integer> ids);

    void appendItems(int tabId, List<FenravoItem> items);

    List<Integer> findIds(int tabId, int startPos);

    FenravoItem getItem(int id);

    void deleteAll();

    c_2<List<FenravoItem>> fetchMoreItems(FenravoHomeTab homeTab, UserInfo userInfo, FenravoItem startItem, int intervalTime);

    c_2<List<FileItem>> fetchTopics(String title);

    c_2<List<Integer>> fetchLatestItems(int id, int tabId);

    FenravoItem getEndItem(int tabId);

    c_2<List<Integer>> fetchItemIds(int id, int tabId);
}
