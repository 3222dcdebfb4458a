/*
 * Calls take the author or account id explicitly, so the in-memory lists are kept separately for
 * each author and no current author is held.
 */
package in.fenravo.ui.userCenter;

import rx.Observable;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;

import java.util.List;

/**
 * Data access for the user center page. Network fetches return Observable streams, while author item
 * lists are held in memory.
 */
public interface UserCenterDataSource {


    /**
     * The implementation passes the placement id straight to the ad manager.
     */
    List<Integer> getAdPositions(String placementId);


    void clearAuthorItems(int authorId);

    void appendAuthorItems(int authorId, List<FenravoItem> list);

    void removeAuthorItems(int authorId, List<FenravoItem> removedItems);

    /**
     * The implementation returns null when the author has no list or the list is empty.
     */
    FenravoItem getFirstItem(int authorId);


    /**
     * The implementation returns null, not an empty list, when the ad manager supplies nothing.
     */
    List<FenravoItem> fetchAdItems(int adCount);

    Observable<Account>
    fetchAccount(int accountId);


    Observable<List<FenravoItem>> fetchAuthorItems(int authorId);

    Observable<List<FenravoItem>> fetchFenravoItems(int authorId, UserInfo user,
                                         FenravoItem nextItem, int
                                                 pageSize, int page, int userStatus);


    Observable<StatusResult> fetchUserStats
            (int
                     accountId,
             int userId);

    /**
     * The implementation sends the ids to the settings service's delete call.
     */
    Observable<ServerResponse>
    submitItemIds(int[] itemIds, int
            authorId);

}
