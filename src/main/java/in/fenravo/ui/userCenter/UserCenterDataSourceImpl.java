/*
 * Singleton implementation of UserCenterDataSource. Network methods wrap App settings service
 * calls and convert raw entities to FenravoItem, dropping any that fromEntity cannot convert.
 * In-memory lists are kept per author in a SparseArray; appends and removals take the instance
 * lock, and removals also report the removed ids to the settings service. Ads come from the ad
 * manager's local cache and are wrapped as FenravoADItem.
 */
package in.fenravo.ui.userCenter;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.model.AdEntity;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterDataSourceImpl implements UserCenterDataSource {

    /**
     * Keyed by author id. A list is created on the first append and removed whole by
     * clearAuthorItems.
     */
    private SparseArray<List<FenravoItem>> itemsByAuthor = new SparseArray();

    /**
     * Holds the latest status-1 list per user produced by filterAuthorItems, replaced on each
     * call.
     */
    private HashMap<Integer, List<FenravoItem>> cachedFilteredItems = new HashMap<Integer, List<FenravoItem>>();


    private static UserCenterDataSourceImpl instance;


    private UserCenterDataSourceImpl() {
        itemsByAuthor.clear();

    }

    public synchronized static UserCenterDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new UserCenterDataSourceImpl();
        }
        return instance;
    }


    private void logAuthorItems(int authorId, List<FenravoItem> items) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("authorId ").append(authorId).append(' ');
        for (FenravoItem item : items) {
            buffer.append(',').append(item.fenravoId);
        }

        Logger.d(buffer.toString());
    }

    @Override
    public Observable<List<FenravoItem>> fetchFenravoItems(int authorId,
                                                        UserInfo user, FenravoItem nextItem, int pageSize, int page,
                                                        int userStatus) {
        // A null user is sent as user id 0.
        int userId = (user == null ? 0 : user.getAccountId());
        return App.getInstance().getSettings().fetchAccountJokes(authorId, userStatus,
                page, pageSize, userId)
                .map(data -> {
                            Logger.d("request jokes size = " + data.size());
                            List<FenravoItem> datas = new ArrayList<FenravoItem>();

                            // Entries that fromEntity returns null for are dropped, so the result
                            // can be shorter than what the server sent. For example, 10 raw
                            // entries with 2 unconvertible ones give 8 items.
                            int minimum = data.size();
                            for (int index = 0; index < minimum; index++) {
                                FenravoItem fenravo = FenravoItem.fromEntity(data.get(index));
                                if (fenravo != null) {
                                    datas.add(fenravo);
                                }
                            }


                            return datas;

                        });


    }


    public Observable<ServerResponse> updateFollow(int accountId, int
            userId,
                                boolean selectFollowed) {

        // true calls followUser and false calls unfollowUser, both passing userId before
        // accountId, the reverse of this method's parameter order.
        if (selectFollowed) {
            return App.getInstance().getSettings()
                    .followUser(userId, accountId);
        } else {
            return App.getInstance().getSettings()
                    .unfollowUser(userId, accountId);
        }

    }


    @Override
    public Observable<StatusResult> fetchUserStats
            (int
                     accountId,
             int userId) {
        return App.getInstance().getSettings()
                .fetchIsFollow(accountId, userId);
    }


    @Override
    public Observable<List<FenravoItem>> fetchAuthorItems(int authorId) {

        // The author id is sent as a string tag; conversion and dropping work as in
        // fetchFenravoItems.
        return App
                .getInstance().getSettings().fetchJokesByTag(String.valueOf
                        (authorId)).map(data -> {
            Logger.d("request jokes size = " + data.size());
            List<FenravoItem> datas = new ArrayList<FenravoItem>();

            int minimum = data.size();
            for (int index = 0; index < minimum; index++) {
                FenravoItem fenravo = FenravoItem.fromEntity(data.get(index));
                if (fenravo != null) {
                    datas.add(fenravo);
                }
            }
            return datas;
        });

    }


    public List<FenravoItem> filterAuthorItems(int userId) {
        List<FenravoItem> datas = new ArrayList<FenravoItem>();
        // Always returns a new list, which is empty when the user has no cached entry; only items
        // with status 1 are kept.
        List<FenravoItem> userList = itemsByAuthor.get(userId);
        if (userList != null) {
            for (FenravoItem item : userList) {
                if (item.status == 1) {
                    datas.add(item);
                }
            }
        }


        cachedFilteredItems.remove(userId);
        cachedFilteredItems.put(userId, datas);
        logAuthorItems(userId, datas);
        return datas;
    }


    @Override
    public void clearAuthorItems(int authorId) {
        itemsByAuthor.remove(authorId);
    }


    @Override
    public void appendAuthorItems(int authorId, List<FenravoItem> list) {
        // Appends and removals share this instance lock, while getFirstItem and filterAuthorItems
        // read without it.
        synchronized (this) {
            Logger.d("authorId : " + authorId + " footer fenravoItem : " +
                    list.size());
            List<FenravoItem> userItems = itemsByAuthor.get(authorId);
            if (userItems == null) {
                userItems = new ArrayList<FenravoItem>();
                itemsByAuthor.put(authorId, userItems);
            }
            // Duplicates are not checked, so appending the same item twice keeps both copies.
            userItems.addAll(list);
            logAuthorItems(authorId, itemsByAuthor.get(authorId));
        }
    }


    @Override
    public void removeAuthorItems(int authorId,
                                  List<FenravoItem> filteredList) {
        synchronized (this) {
            Logger.d("removeFenravoItems size : " + filteredList.size());
            List<FenravoItem> authorItems = itemsByAuthor.get
                    (authorId);
            // When the author has no list, nothing is removed and the settings service is not
            // told.
            if (authorItems != null) {
                authorItems.removeAll(filteredList);

                // The ids come from the whole filteredList, including items that were not in the
                // cached list.
                int[] deletedIds = new
                        int[filteredList.size()];

                int minimum = filteredList.size();
                for (int index = 0; index < minimum;
                     index++) {
                    deletedIds[index] = filteredList.get(index)
                            .fenravoId;
                }


                App.getInstance().getSettings().countCachedIds
                        (authorId, deletedIds);
            }
        }
    }


    @Override
    public FenravoItem getFirstItem(int authorId) {
        List<FenravoItem> userList = itemsByAuthor.get
                (authorId);
        FenravoItem item = (userList == null || userList.isEmpty()) ?
                null : userList.get(0);
        Logger.d("authorId : " + authorId + " fenravoItem : " +
                item);
        return item;
    }


    @Override
    public List<FenravoItem> fetchAdItems(int adCount) {
        // Up to adCount ads are requested, under the same key later passed to addCacheAds.
        List<AdEntity> adItems = App.getInstance()
                .getAdManager().getLocalAds("0307", adCount,
                true);
        // A null from the ad manager is passed on as null, and ads are put into the cache only
        // when at least one was converted.
        if (adItems != null) {
            List<FenravoItem> datas = new ArrayList<FenravoItem>();
            for (AdEntity adItem : adItems) {
                FenravoADItem item = new FenravoADItem();
                item.readFromFineAdEntity(adItem);
                datas.add(item);
            }

            if (datas.size() > 0) {
                App.getInstance().getAdManager()
                        .addCacheAds("0307",
                                adItems);
            }
            return datas;
        }
        return null;
    }


    @Override
    public List<Integer> getAdPositions(String placementId) {
        return App.getInstance()
                .getAdManager()
                .getAdTypeList(placementId);
    }


    @Override
    public Observable<Account> fetchAccount
            (int userId) {


        return App.getInstance()
                .getSettings().fetchAccount(userId);
    }

    @Override
    public Observable<ServerResponse> submitItemIds(int[] itemIds, int authorId) {
        return App
                .getInstance().getSettings().deleteJokes(itemIds, authorId);
    }


}
