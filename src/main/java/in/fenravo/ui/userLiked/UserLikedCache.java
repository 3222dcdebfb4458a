/*
 * Keeps liked items per account in a single shared in-memory SparseArray, and reaches the network
 * through App settings to fetch liked jokes and to follow or unfollow. The presenter clears an
 * account's entry before requesting page 1 and appends each page it receives through cacheItems.
 * Pages therefore pile up in request order until the next clearCache.
 */
package in.fenravo.ui.userLiked;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class UserLikedCache implements UserLikedRepository {

    /**
     * Created on the first getInstance call and then shared by every presenter that asks for it.
     */
    private static UserLikedCache instance;
    /**
     * Keyed by account id; each value is the running list of every page cached since that account
     * was last cleared.
     */
    private SparseArray<List<FenravoItem>> items;

    private UserLikedCache() {
        items = new SparseArray<>();
    }

    public static UserLikedCache getInstance() {
        if (instance == null)
            instance = new UserLikedCache();
        return instance;
    }

    @Override
    public void clearCache(int accountId) {
        items.remove(accountId);
    }

    public List<FenravoItem> getCachedItems(int accountId) {
        return items.get(accountId);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void cacheItems(int accountId, List<FenravoItem> list) {
        // Holds the lock across lookup, create and append, so two calls for the same new account
        // end up sharing one list.
        synchronized (this) {
            Logger.d("authorId : " + accountId + " footer fenravoItem : " + list.size());
            // The first call for an account creates and stores an empty list, and later calls
            // append to it, so two pages of 10 give 20 entries.
            List<FenravoItem> cachedItems = items.get(accountId);
            if (cachedItems == null) {
                cachedItems = new ArrayList<>();
                items.put(accountId, cachedItems);
            }
            cachedItems.addAll(list);
        }
    }

    @Override
    public Observable<List<FenravoItem>> requestLikedItems(int authorId, int pageId, int limit) {
        // Entities are mapped to FenravoItem. A null response gives an empty list, and entries for
        // which fromEntity returns null are dropped. An empty list makes the fragment stop paging.
        return App.getInstance().getSettings().fetchLikedJokes(authorId, pageId, limit)
                .map(jokes -> {
                    List<FenravoItem> feeds = new ArrayList<>();
                    Logger.d("requestLikedItems jokes:" + String.valueOf(jokes));
                    if (jokes != null) {
                        for (Joke item : jokes) {
                            FenravoItem feed = FenravoItem.fromEntity(item);
                            if (feed != null) {
                                feeds.add(feed);
                            }
                        }
                    }
                    return feeds;
                });
    }

    @Override
    public Observable<ServerResponse> requestFollowState(int authorId, int accountId, boolean isFollow) {
        // The backing calls take the acting account first and the target author second, the
        // reverse of this method's parameter order.
        return isFollow ? App.getInstance().getSettings().followUser(accountId, authorId)
                : App.getInstance().getSettings().unfollowUser(accountId, authorId);
    }
}
