package in.fenravo.ui.userCenter;

import f.c_2;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.BaseResponse;
import in.fenravo.data.network.entity.UserStats;

import java.util.List;

/**
 * Data access for the user center page. Network fetches return c_2 streams, while author item
 * lists are held in memory.
 */
public interface UserCenterDataSource {


    List<Integer> getCachedIds(String itemIds);


    void clearAuthorItems(int authorId);

    void appendAuthorItems(int authorId, List<FenravoItem> list);

    void removeAuthorItems(int authorId, List<FenravoItem> removedItems);

    FenravoItem getFirstItem(int authorId);


    List<FenravoItem> fetchAdItems(int adCount);

    c_2<Account>
    fetchAccount(int accountId);


    c_2<List<FenravoItem>> fetchAuthorItems(int authorId);

    c_2<List<FenravoItem>> fetchFenravoItems(int accountId, UserInfo user,
                                         FenravoItem nextItem, int
                                                 jokeId, int pageSize, int authorId);


    c_2<UserStats> fetchUserStats
            (int
                     accountId,
             int userId);

    c_2<BaseResponse>
    submitItemIds(int[] itemIds, int
            action);

}
